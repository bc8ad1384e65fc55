/*
 * Drives the whole Main window through its buttons, scroll bars, spinners and synthetic canvas
 * presses, then reads the private model, sequencer and tree by reflection to check the results.
 * Each test builds a fresh window on the Swing event thread and runs its component work there with
 * invokeAndWait, so every assertion sees that work finished. The playback test listens on a local
 * UDP socket for what Play sends.
 */
package app;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JScrollBar;
import javax.swing.JSpinner;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import osc.OSCInputStream;
import osc.OSCMessage;
import sequence.Sequence;
import util.MessageNode;

class MainTest {

    private Main main;

    @BeforeEach
    void open() throws Exception {
	SwingUtilities.invokeAndWait(() -> main = new Main());
    }

    @AfterEach
    void close() throws Exception {
	// Stop is pressed before dispose in every test, including those that never play, so no
	// playback outlives its window.
	press("Stop");
	SwingUtilities.invokeAndWait(() -> main.dispose());
    }

    /**
     * Depth-first search through nested containers that returns the first component of the given
     * type. A non-null text also compares the label, which casts to AbstractButton, so text only
     * suits button types.
     */
    private static Component find(Container c, Class<?> type, String text) {
	for (Component child : c.getComponents()) {
	    if (type.isInstance(child) && (text == null || text.equals(((AbstractButton)child).getText()))) return child;
	    if (child instanceof Container) {
		Component found = find((Container)child, type, text);
		if (found != null) return found;
	    }
	}
	return null;
    }

    private static Object field(Object o, String name) throws Exception {
	Field f = o.getClass().getDeclaredField(name);
	f.setAccessible(true);
	return f.get(o);
    }

    private void press(String text) throws Exception {
	// When no button has the label, doClick on the null result throws, and invokeAndWait rethrows
	// that wrapped in InvocationTargetException.
	SwingUtilities.invokeAndWait(() -> ((AbstractButton)find(main, AbstractButton.class, text)).doClick());
    }

    private Runnable mouse(int button, int x, int y) {
	Canvas canvas = (Canvas)find(main, Canvas.class, null);
	// The canvas is looked up when the Runnable is built, but the one-click press with no popup
	// trigger is dispatched only when it runs.
	return () -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, button));
    }

    private Sequence model() throws Exception {
	return (Sequence)field(main, "model");
    }

    private JTree tree() {
	return (JTree)find(main, JTree.class, null);
    }

    private DefaultMutableTreeNode child(int i) {
	return (DefaultMutableTreeNode)((DefaultMutableTreeNode)tree().getModel().getRoot()).getChildAt(i);
    }

    /** Selects the first message and gives it new text as an edit in place does. */
    private void editFirst(String text) throws Exception {
	SwingUtilities.invokeAndWait(() -> {
		TreePath path = new TreePath(child(0).getPath());
		tree().setSelectionPath(path);
		tree().getModel().valueForPathChanged(path, text);
	    });
    }

    @Test
    void treeAddRemoveClear() throws Exception {
	press("Add");
	press("Add");
	assertEquals("Message 2", child(1).toString());
	SwingUtilities.invokeAndWait(() -> tree().setSelectionPath(new TreePath(child(0).getPath())));
	press("Remove");
	assertEquals(1, tree().getModel().getChildCount(tree().getModel().getRoot()));
	// Removing the selected first leaf shifts the second leaf down to index 0.
	assertEquals("Message 2", child(0).toString());
	press("Clear");
	assertEquals(0, tree().getModel().getChildCount(tree().getModel().getRoot()));
    }

    @Test
    void leftClickAddsTheSelectedMessageOrReportsBadText() throws Exception {
	press("Add");
	editFirst("/synth/freq ,f 440");
	// At the default scales (45, 12) falls in cell (2, 12). find takes the y index first and the x
	// index second, the same tick-first order as OSCMessage's constructor.
	SwingUtilities.invokeAndWait(mouse(MouseEvent.BUTTON1, 45, 12));
	assertEquals("/synth/freq ,f 440", model().find(12, 2).getString());

	editFirst("");
	// invokeLater leaves the test thread free to poll for the error dialog and dispose it while
	// the press is still showing it.
	SwingUtilities.invokeLater(mouse(MouseEvent.BUTTON1, 45, 13));
	JDialog dialog = null;
	// Polls every 50 ms for up to 100 tries, about five seconds, for any showing JDialog.
	for (int i = 0; i < 100 && dialog == null; i++) {
	    Thread.sleep(50);
	    for (Window w : Window.getWindows()) if (w instanceof JDialog && w.isShowing()) dialog = (JDialog)w;
	}
	assertNotNull(dialog);
	SwingUtilities.invokeAndWait(dialog::dispose);
	// Empty text must add nothing at the pressed cell.
	assertNull(model().find(13, 2));
    }

    @Test
    void rightClickRemovesTheMessage() throws Exception {
	model().add(new OSCMessage("/a", 12, 2));
	SwingUtilities.invokeAndWait(mouse(MouseEvent.BUTTON3, 45, 12));
	assertNull(model().head);
    }

    @Test
    void middleClickCopiesTheMessageIntoTheTree() throws Exception {
	model().add(new OSCMessage("/a ,i 1", 12, 2));
	SwingUtilities.invokeAndWait(mouse(MouseEvent.BUTTON2, 45, 12));
	assertEquals("/a ,i 1", child(0).toString());
    }

    @Test
    void zoomBarsRescaleTheCanvas() throws Exception {
	Canvas canvas = (Canvas)find(main, Canvas.class, null);
	assertEquals(new Point(2, 12), canvas.screenToIndex(new Point(45, 12)));
	SwingUtilities.invokeAndWait(() -> {
		try {
		    ((JScrollBar)field(main, "xScale")).setValue(40);
		    ((JScrollBar)field(main, "yScale")).setValue(640);
		} catch (Exception e) { throw new RuntimeException(e); }
	    });
	// A 40-pixel cell width turns 45 into column 1, and at the y scale where CanvasTest puts pixel
	// 123 in row 12, pixel 12 lands in row 1.
	assertEquals(new Point(1, 1), canvas.screenToIndex(new Point(45, 12)));
    }

    @Test
    void playSendsToThePortStopEndsAndResetRewinds() throws Exception {
	try (DatagramSocket socket = new DatagramSocket()) {
	    // Each receive waits at most three seconds, so a silent sequencer fails the test instead
	    // of hanging it.
	    socket.setSoTimeout(3000);
	    OSCMessage message = new OSCMessage("/play ,i 1", 1, 0);
	    model().add(message);
	    ((JSpinner)field(main, "port")).setValue(socket.getLocalPort());
	    ((JSpinner)field(main, "loopEnd")).setValue(3);
	    press("Play");
	    DatagramPacket packet = new DatagramPacket(new byte[64], 64);
	    socket.receive(packet);
	    // Two packets must arrive, and only the second, received into the same buffer, has its
	    // address decoded.
	    socket.receive(packet);
	    assertEquals("/play", new OSCInputStream(new ByteArrayInputStream(packet.getData())).readString());

	    press("Stop");
	    // After Stop, packets already sent are drained until a 300 ms gap, and one more receive
	    // must then time out.
	    Thread.sleep(100);
	    socket.setSoTimeout(300);
	    try { while (true) socket.receive(packet); } catch (SocketTimeoutException drained) { }
	    assertThrows(SocketTimeoutException.class, () -> socket.receive(packet));

	    // with the loop back at 63 ticks the played message leaves the cursor at the end of the list
	    ((JSpinner)field(main, "loopEnd")).setValue(63);
	    press("Play");
	    socket.setSoTimeout(3000);
	    socket.receive(packet);
	    press("Reset");
	    // Reset must put the private sequencer's cursor back on the node that holds the one added
	    // message.
	    assertSame(message, ((MessageNode)field(field(main, "seq"), "cursor")).getData());
	}
    }

    @Test
    void newSaveAndLoad(@TempDir File dir) throws Exception {
	model().add(new OSCMessage("/a ,i 1", 3, 4));
	File saved = new File(dir, "saved");
	main.save(saved);
	press("New");
	assertNull(model().head);

	main.load(saved);
	assertEquals("/a ,i 1", model().find(3, 4).getString());
	// Load must also hand the loaded sequence to the sequencer and to the canvas, not only to
	// Main's own field.
	assertSame(model(), field(field(main, "seq"), "model"));
	assertSame(model(), field(find(main, Canvas.class, null), "model"));

	File other = new File(dir, "other");
	Files.writeString(other.toPath(), "not a sequence");
	// Counts the process's open file descriptors through /proc/self/fd, a Linux path. A save, a
	// load, and a failed load of text that is not a sequence must leave that count unchanged.
	int open = new File("/proc/self/fd").list().length;
	main.save(saved);
	main.load(saved);
	main.load(other);
	assertEquals(open, new File("/proc/self/fd").list().length);
	// The failed load keeps the sequence that was loaded before it.
	assertEquals("/a ,i 1", model().find(3, 4).getString());
    }
}
