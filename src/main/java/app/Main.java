/*
 * Builds the editor window around one Sequence that the Canvas and the Sequencer both hold: a tree
 * panel with Add, Remove and Clear on the left, the canvas with two zoom scroll bars above a text
 * area on the right, and a toolbar with file, transport and spinner controls. Spinners push BPM,
 * loop bounds and the send port into the sequencer, canvas and OSCDispatcher as they change. A
 * mouse press on the canvas becomes a grid cell that adds, removes or copies a message, and New
 * and Load replace the Sequence here, in the canvas and in the sequencer together, while Save and
 * Load move it through Java object serialization.
 */
package app;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import osc.OSCDispatcher;
import osc.OSCFormatException;
import osc.OSCMessage;

import sequence.Sequence;
import sequence.Sequencer;

public class Main extends JFrame implements MouseListener, ActionListener, ChangeListener, AdjustmentListener {

    /**
     * Static copy of the BPM spinner value, set at start-up and on each BPM change alongside
     * seq.setBPM.
     */
    public static int bpm;
    
    private TreePanel treePanel;
    private Canvas canvas;
    /**
     * Numbers the names Add gives new tree entries: Message 1, Message 2 and so on.
     */
    private int newNodeSuffix = 1;
    private static String ADD_COMMAND = "add";
    private static String REMOVE_COMMAND = "remove";
    private static String CLEAR_COMMAND = "clear";
    private static String PLAY_COMMAND = "play";
    private static String RESET_COMMAND = "reset";
    private static String STOP_COMMAND = "stop";
    private static String LOAD_COMMAND = "load";
    private static String SAVE_COMMAND = "save";
    private static String NEW_COMMAND = "new";

    private JScrollBar xScale;
    private JScrollBar yScale;
    private JSpinner tempo;
    private JSpinner loopStart;
    private JSpinner loopEnd;
    private JSpinner port;
    private JTextArea editor;

    private Sequencer seq;
    private Sequence model;
    private OSCDispatcher dispatcher;
    
    public Main(){
        super("canvas 0.3");
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        getContentPane().setLayout(new BorderLayout());

	/////modeling///////
	dispatcher = new OSCDispatcher();
	model = new Sequence();
	// The sequencer gets the same Sequence instance the canvas receives below, so both work on one
	// model.
	seq = new Sequencer(model, dispatcher);
	/////tree manager///////
	JPanel treeQuadrant = new JPanel(new BorderLayout());

	treePanel = new TreePanel();

	JButton addButton = new JButton("Add");
	addButton.setActionCommand(ADD_COMMAND);
	addButton.addActionListener(this);

	JButton removeButton  = new JButton("Remove");
 	removeButton.setActionCommand(REMOVE_COMMAND);
	removeButton.addActionListener(this);
	
	JButton clearButton = new JButton("Clear");
 	clearButton.setActionCommand(CLEAR_COMMAND);
	clearButton.addActionListener(this);

	JButton play = new JButton("Play");
	play.setActionCommand(PLAY_COMMAND);
	play.addActionListener(this);

	JButton reset = new JButton("Reset");
	reset.setActionCommand(RESET_COMMAND);
	reset.addActionListener(this);

	JButton newButton = new JButton("New");
	newButton.setActionCommand(NEW_COMMAND);
	newButton.addActionListener(this);
	
	JButton stop = new JButton("Stop");
	stop.setActionCommand(STOP_COMMAND);
	stop.addActionListener(this);

	JButton load = new JButton("Load");
	load.setActionCommand(LOAD_COMMAND);
	load.addActionListener(this);

	JButton save = new JButton("Save");
	save.setActionCommand(SAVE_COMMAND);
	save.addActionListener(this);

	treePanel.setPreferredSize(new Dimension(300, 150));
	treeQuadrant.add(treePanel, "Center");
	JPanel panel = new JPanel(new GridLayout(0, 1));
	panel.add(addButton);
	panel.add(removeButton);
	panel.add(clearButton);

	treeQuadrant.add(panel, "North");
	///////canvas quadrant//////////
	canvas = new Canvas(model);
	canvas.addMouseListener(this);
	JScrollPane canvasScroll = new JScrollPane(canvas);
	JPanel canvasQuadrant = new JPanel(new BorderLayout());
	canvasQuadrant.add(canvasScroll, "Center");
	// JScrollBar arguments are value, extent, minimum and maximum, so column width starts at 20,
	// matching the canvas default, and the reachable values run 4 through 131.
	xScale = new JScrollBar(JScrollBar.HORIZONTAL, 20, 1, 4, 132);
	xScale.addAdjustmentListener(this);
	// The vertical bar starts at 40, but the canvas keeps its constructor yScale of 100 until the
	// bar moves, and setYScale raises anything under 80 to 80.
	yScale = new JScrollBar(JScrollBar.VERTICAL, 40, 1, 1, 800);
	yScale.addAdjustmentListener(this);
	canvasQuadrant.add(xScale, "South");
	canvasQuadrant.add(yScale, "East");

	//////text quadrant/////////
	JPanel rightSide = new JPanel();
	rightSide.setLayout(new BoxLayout(rightSide, BoxLayout.Y_AXIS));
	rightSide.add(canvasQuadrant);
	editor = new JTextArea();
	JScrollPane editScroll = new JScrollPane(editor);
	rightSide.add(editScroll);
	/////packing///////
	JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeQuadrant, rightSide);
	getContentPane().add(splitPane, "Center");
	/////toolbar/////////
	JToolBar toolBar = new JToolBar();
	toolBar.setFloatable(true);

	////spinners////////
	tempo = new JSpinner(new SpinnerNumberModel());
	// A default SpinnerNumberModel holds Integer 0 with no bounds; the listener is attached before
	// setValue, so setting 120 already fires stateChanged and passes the BPM to the sequencer.
	tempo.addChangeListener(this);
	tempo.setValue(new Integer(120));
	bpm = 120;
	loopStart = new JSpinner(new SpinnerNumberModel());
	loopStart.addChangeListener(this);
	port = new JSpinner(new SpinnerNumberModel());
	port.addChangeListener(this);
	loopEnd = new JSpinner(new SpinnerNumberModel());
	loopEnd.addChangeListener(this);

	dispatcher.setPort(4321);
	// The port listener is already attached, so this change also reaches stateChanged, which sets
	// the dispatcher port again and prints the target port.
	port.setValue(new Integer(4321));
	// The loop start spinner already holds 0, so setValue(0) fires no change event; these explicit
	// calls set both sequencer bounds, and setting loopEnd to 63 also reaches the canvas through
	// stateChanged.
	seq.loopStart(0);
	seq.loopEnd(63);
	loopStart.setValue(new Integer(0));
	loopEnd.setValue(new Integer(63));

	toolBar.add(newButton);
	toolBar.add(save);
	toolBar.add(load);
	toolBar.add(play);
	toolBar.add(stop);
	toolBar.add(reset);
	toolBar.add(new JLabel("  BPM:"));
	toolBar.add(tempo);
	toolBar.add(new JLabel("  Loop Start: "));
	toolBar.add(loopStart);
	toolBar.add(new JLabel("  Loop End: "));
	toolBar.add(loopEnd);
	toolBar.add(new JLabel("  localhost port: "));
	toolBar.add(port);

	getContentPane().add(toolBar, "North");


	setBounds(200, 200, 600, 400);
	setVisible(true);
    }// end of Main() constructor method

    public void actionPerformed(ActionEvent e) {

	String command = e.getActionCommand();

	if (ADD_COMMAND.equals(command)) {
	    treePanel.addObject(new StringBuffer("Message ").append(newNodeSuffix++).toString());
	} else if (REMOVE_COMMAND.equals(command)) {
	    treePanel.removeCurrentNode();
	} else if (CLEAR_COMMAND.equals(command)) {
	    treePanel.clear();
	} else if (PLAY_COMMAND.equals(command)) {
	    // Play starts the sequencer and the canvas repaint thread and Stop ends both, while Reset
	    // acts on the sequencer only.
	    seq.play();
	    canvas.play();
	} else if (STOP_COMMAND.equals(command)) {
	    seq.stop();
	    canvas.stop();
	} else if (RESET_COMMAND.equals(command)) {
	    seq.stop();
	    seq.reset();
	} else if (LOAD_COMMAND.equals(command)) {
	    JFileChooser filer = new JFileChooser();
	    int result = filer.showOpenDialog(this);
	    // Only APPROVE_OPTION leads to a load; cancelling or a dialog error falls through with
	    // nothing done.
	    switch(result) {
	    case JFileChooser.APPROVE_OPTION:
		File file = filer.getSelectedFile();
		load(file);
	    }
	} else if (SAVE_COMMAND.equals(command)) {
	    JFileChooser filer = new JFileChooser();
	    int result = filer.showSaveDialog(this);
	    switch(result) {
	    case JFileChooser.APPROVE_OPTION:
		File file = filer.getSelectedFile();
		save(file);
	    }
	} else if (NEW_COMMAND.equals(command)) {
	    // New must swap the model in this field, the canvas and the sequencer together, because
	    // mouse edits go through this field while the canvas and sequencer read their own
	    // references.
	    model = new Sequence();
	    canvas.setModel(model);
	    seq.setModel(model);
	    treePanel.clear();
	    repaint();
	    
	}

    }// end of actionPerformed

    public void stateChanged(ChangeEvent e) {
	if (e.getSource() == tempo) {
	    Integer bpmValue = (Integer)tempo.getValue();
	    seq.setBPM(bpmValue.intValue());
	    bpm = bpmValue;
	}
	if (e.getSource() == loopStart) {
	    Integer value = (Integer)loopStart.getValue();
	    // Loop bounds reach the canvas unclamped and the sequencer as plain ints, and the canvas
	    // repaints to move its loop bands.
	    canvas.setLoopStart(value);
	    seq.loopStart(value.intValue());
	    canvas.repaint();
	}
	if (e.getSource() == loopEnd) {
	    Integer value = (Integer)loopEnd.getValue();
	    canvas.setLoopEnd(value);
	    seq.loopEnd(value.intValue());
	    canvas.repaint();
	}
	if (e.getSource() == port) {
	    Integer value = (Integer)port.getValue();
	    dispatcher.setPort(value);
	    System.out.println(new StringBuffer("Sending messages to localhost on port ").append(value.intValue()).toString());
	}
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
	Object temp = e.getSource();
	if (temp == xScale) {
	    canvas.setXScale(xScale.getValue());
	} else if (temp == yScale) {
	    canvas.setYScale(yScale.getValue());
	}
    }

    public void mousePressed(MouseEvent e){

	// The press point becomes a grid cell at the canvas's current zoom, with x the column and y
	// the row.
	Point location = canvas.screenToIndex(e.getPoint());
	
	if (e.getButton() == MouseEvent.BUTTON1) {

	    if (treePanel.getCurrentNode() != null) {
		try {
		    // The selected tree node's text is the message string, and the row is passed before
		    // the column; a format error from OSCMessage is shown in a dialog and nothing is
		    // added.
		    OSCMessage temp = new OSCMessage(treePanel.getCurrentNode().toString(), location.y, location.x); 
		    model.add(temp);
		    canvas.repaint();
		} catch (OSCFormatException ex) {
		    JOptionPane.showMessageDialog(this,ex.toString());
		}
	    }
	} else if (e.getButton() == MouseEvent.BUTTON3){ 
	    // A right press removes whatever model.find returns for that row and column, then
	    // repaints.
	    model.remove(model.find(location.y, location.x));
	    canvas.repaint();
	} else if (e.getButton() == MouseEvent.BUTTON2) {
	    // A middle press copies the found message's string into the tree as a new entry, which a
	    // later left press can place again.
	    OSCMessage temp = model.find(location.y, location.x);
	    if (temp != null) treePanel.addObject(temp.getString());
	}
    }
    public void mouseReleased(MouseEvent e){}
    public void mouseClicked(MouseEvent e){}
    public void mouseEntered(MouseEvent e){}
    public void mouseExited(MouseEvent e){}

    public void load(File f) {
	FileInputStream istream = null;
	ObjectInputStream input = null;
	
	try {
	    istream = new FileInputStream(f);
	    input = new ObjectInputStream(istream);
	    // project files hold only the program's own classes and core Java types
	    input.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.**;app.*;osc.*;sequence.*;util.*;!*"));
	} catch (IOException e) {
	    // If opening fails, input stays null, so readObject below throws, the exception is caught
	    // and smodel stays null.
	    System.out.println(e.getMessage());
	}
 
	Sequence smodel = null;

	try {
	    // Any read failure, including a non-Sequence object or a class the filter rejects, is
	    // reported and leaves smodel null.
	    smodel = (Sequence)input.readObject();}
	catch (Exception e) {System.out.println("Could not deserialize objects");}

	try {
	    if (input != null) input.close();
	    if (istream != null) istream.close();}
	catch (IOException e) {System.out.println(e.getMessage());}

	// keep the current sequence when nothing could be read
	if (smodel == null) return;

	// A loaded Sequence replaces the model in the same three places as New, and the tree is
	// cleared.
	model = smodel;
	canvas.setModel(smodel);
	seq.setModel(smodel);
	treePanel.clear();
	repaint();
    }

    public void save(File f) {
	FileOutputStream ostream = null;
	ObjectOutputStream output = null;
	
	try {
	    ostream = new FileOutputStream(f);
	    output = new ObjectOutputStream(ostream);
	} catch (IOException e) {
	    System.out.println(e.getMessage());
	}
 
	try {
	    // As in load, a file that cannot be opened leaves output null and the resulting exception
	    // is caught and reported here; the whole Sequence object graph is written, so every object
	    // it reaches must be serializable.
	    output.writeObject(model);}
	catch (Exception e) {System.out.println("Object serialization error");}

	try {
	    if (output != null) output.close();
	    if (ostream != null) ostream.close();}
	catch (IOException e) {System.out.println(e.getMessage());}
    }

    public static void main(String args[]){ new Main(); }
}// end of Main
