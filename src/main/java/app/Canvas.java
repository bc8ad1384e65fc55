/*
 * Draws a grid of 128 columns by 4096 rows for the shared Sequence, each row yScale / 64 pixels
 * high, with the visible messages as cells at their x column and tick row and colored bands on the
 * cursor, loop start and loop end rows. play() runs this panel on a thread that repaints around
 * the moving cursor every 10 ms until stop() clears runner. The scale setters update the preferred
 * size and revalidate so an enclosing scroll pane follows the zoom.
 */
package app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import osc.OSCMessage;

import sequence.Sequence;

import util.MessageNode;

public class Canvas extends JPanel implements Runnable {
    
    private Sequence model; // DataModel
    private int xScale;    //x pixels * scale
    /**
     * Row height is yScale / 64 in integer division: the default 100 gives 1 pixel and 640 gives
     * 10; setYScale keeps yScale at least 80, so the row height never reaches 0 and screenToIndex
     * never divides by zero.
     */
    private int yScale;    //y pixels * scale
    private final int[] resolution = {1, 2, 4, 8, 16, 32, 64}; // multiplier values for ytick to slider
    private int currentRes; // index into resolution
    private int marker;     // current marker position
    private int loopStart;
    private int loopEnd;
    private int xStart;
    private int xEnd;
    private int yStart;
    private int yEnd;
    private Font big;
    private Font small;
    private volatile Thread runner;
    boolean fixMarker = false;
    private Rectangle visible;
    private Rectangle2D threadRect;
    
    private int xLength;
    private int yLength;

    private MessageNode cursor;
    private final int TICKS_PER_BAR = 64;

    public Canvas(Sequence newModel) {
      
	model = newModel;
	xLength = 128;
	yLength = 4096;
	xScale = 20;
	yScale = 100;
	currentRes = 0; 
	marker = 0; 
	loopStart = 0;
	loopEnd = TICKS_PER_BAR - 1;
	setPreferredSize(new Dimension(xScale * xLength, yScale / TICKS_PER_BAR * yLength));
    }

    /////Sequencing methods////////

    public void setModel(Sequence newModel) {
	model = newModel;
    }

    public void play()
    {
	if (runner == null) {
	    runner = new Thread(this);
	    runner.start();
	}
    }
    
    public void stop() {
	runner = null;
    }

    public void reset() {

    }

    public void run() {

	long currentMarker;
	long lastMarker;
	lastMarker = model.getCursor() - 4;
	

	// runs until stop() clears runner or play() replaces it
	while (Thread.currentThread() == runner) {
	    threadRect = getVisibleRect();
	    currentMarker = model.getCursor();

	    // Repaint starts at the previous cursor row with a height of currentMarker + 2 rows, so
	    // the old and new cursor bands are both redrawn: lastMarker 10, currentMarker 12 and 1
	    // pixel rows give y 10, height 14.
	    repaint((int)threadRect.getMinX(), (int)Math.max(0, lastMarker) * (yScale / TICKS_PER_BAR), (int)threadRect.getMaxX(), (int)(currentMarker + 2) * (yScale / TICKS_PER_BAR));
	    lastMarker = currentMarker;

	    try {Thread.sleep(10);} 
	    catch (Exception e) {System.out.println("canvas run() caught sleep exception");}
	}
    }
 
    //paints all JComponent on canvas
    public void paintComponent(Graphics g) {

	visible = getVisibleRect();
	
	big = new Font("big", Font.BOLD,  yScale / 4);
	small = new Font("small", Font.BOLD,  yScale / 16);
							   
							   

	// Subtracting the remainder before dividing rounds down to a whole column, so visible.x 45
	// with xScale 20 gives (45 - 5) / 20 = 2; the column loop runs through xEnd inclusive to cover
	// a partly visible last column.
	xStart = (visible.x - visible.x % xScale ) / xScale;
	xEnd   = Math.min(xLength, (visible.x + visible.width - (visible.x + visible.width) % xScale) / xScale);

	yStart = (visible.y - visible.y % (yScale / TICKS_PER_BAR)) / (yScale / TICKS_PER_BAR);
	yEnd   = Math.min(yLength, (visible.y + visible.height - (visible.y + visible.height) % (yScale / TICKS_PER_BAR)) / (yScale / TICKS_PER_BAR));

	g.setColor(Color.white);
	g.fillRect(visible.x, visible.y, visible.width, visible.height);

 	// Columns whose index mod 12 is 1, 3, 6, 8 or 10 are filled gray down the whole grid; the rest
 	// only get an outline.
 	for (int x = xStart; x < xEnd + 1; x ++) {
	    //shade black keys
	    if (x % 12 == 1 || x % 12 == 3 || x % 12 == 6 || x % 12 == 8 || x % 12 == 10) {
		g.setColor(new Color(200, 200, 200));
		g.fillRect(x * xScale, 0, xScale, yScale / TICKS_PER_BAR * yLength);
	    } else {
		g.setColor(Color.lightGray);
		g.drawRect(x * xScale, 0, xScale, yScale / TICKS_PER_BAR * yLength);
	    }
	    if (x == xLength) {
		g.setColor(Color.white);
		g.fillRect(x * xScale, 0, xScale * xLength - visible.x + visible.width, yScale * yLength);
	    }
	}// end of x for

	// Line rules depend on zoom: light lines on rows where (y + 1) % 16 != 0 once rows exceed 8
	// pixels (yScale 576 or more), gray every fourth row from yScale 272, black every sixteenth
	// from yScale 132, and red at row 0 and every 64th row at any zoom.
	for (int y = Math.max(0, yStart - 30); y < Math.min(yLength, yEnd + 1); y ++) {
	    //draw horizontal lines
	    if (((y + 1) % 4 != 0 || (y + 1) % 16 != 0) && yScale / TICKS_PER_BAR > 8) {
		g.setColor(Color.lightGray);
		g.drawLine(0, y * (yScale / TICKS_PER_BAR), xScale * xLength, y * (yScale / TICKS_PER_BAR));
	    }  
	    if ((y + 1) % 4 == 0 && yScale / (TICKS_PER_BAR / 4) > 16) {
		g.setColor(Color.gray);
		g.drawLine(0, y * (yScale / TICKS_PER_BAR), xScale * xLength, y * (yScale / TICKS_PER_BAR));
	    }  
	    if ((y + 1) % 16 == 0 && yScale / (TICKS_PER_BAR / 16) > 32) {
		g.setColor(Color.black);
		g.drawLine(0, y * (yScale / TICKS_PER_BAR), xScale * xLength, y * (yScale / TICKS_PER_BAR));
	    }  
	    if ((y + 1) % TICKS_PER_BAR == 0 || y == 0) {
		g.setColor(Color.red);
		g.drawLine(0, y * (yScale / TICKS_PER_BAR), xScale * xLength, y * (yScale / TICKS_PER_BAR));
	    }
	}// end of y for loop

	// The text pass runs 300 rows past the view because each bar label is drawn 32 rows above its
	// own row, so rows below the view can still put text inside it.
	for (int y = Math.max(0, yStart - 30); y < Math.min(yLength, yEnd + 300); y ++) {
	    //draw tick marks
	    g.setColor(new Color(0, 0, 200, 40));
	    g.setFont(small);
	    if ((y + 1) % 4 == 0 && yScale / TICKS_PER_BAR > 8) g.drawString(new StringBuffer().append(y + 1).toString(), 0, y * (yScale / TICKS_PER_BAR));
	    // Every sixteenth row from yScale 272 also shows the count of whole 64-row bars, so row
	    // 127 reads 128.2.
	    if ((y + 1) % 16 == 0 && yScale / (TICKS_PER_BAR / 4) > 16) {
		g.drawString(new StringBuffer().append(y + 1).append(".").append((y + 1) / TICKS_PER_BAR).toString(), 0, y * (yScale / TICKS_PER_BAR));
		g.setFont(big);
	    }	
	    // Row 0 and each 64th row get a large label y / 64, drawn a quarter of yScale from the
	    // left, so rows 0 and 63 both read bar 0 and row 127 reads bar 1.
	    if ((y + 1) % TICKS_PER_BAR == 0 || y == 0) {
		g.setFont(big);
		g.drawString(new StringBuffer("bar ").append(y / TICKS_PER_BAR).toString(), yScale / 4, (y - 32) * (yScale / TICKS_PER_BAR));
	    }
	}// end of ticks for loop

	// Drawing starts at the node the model returns for the first visible row and stops at the
	// first message past yEnd, so it relies on the later nodes being in tick order.
	cursor = model.getFirstAt(yStart);
	OSCMessage temp;

	while (cursor != null) { // while there are still messages to draw at this time
	    temp = cursor.getData();
	    
	    if (temp.getTick() > yEnd) break;

	    g.setColor(Color.black);
	    g.fillRect((int)(temp.getX() * xScale - 2), (int)(temp.getTick() * (yScale / TICKS_PER_BAR)), 3, (yScale / TICKS_PER_BAR));

	    g.setColor(new Color(255, 0, 0, 120));
	    g.fillRect((int)(temp.getX() * xScale), (int)(temp.getTick() * (yScale / TICKS_PER_BAR)), xScale, (yScale / TICKS_PER_BAR));	    
	    
	    g.setFont(new Font(Font.DIALOG, Font.ITALIC, yScale / TICKS_PER_BAR));
	    g.setColor(Color.black);
	    g.drawString(temp.toString().substring(0, Math.min(6, temp.toString().length())), (int)temp.getX() * xScale, (int)temp.getTick() * (yScale / TICKS_PER_BAR) + (yScale / TICKS_PER_BAR));
	    cursor = cursor.getNext();
	}//end of notes for loop

	g.setColor(new Color(0, 255, 0, 100));
	g.fillRect(0, (int)model.getCursor() * (yScale / TICKS_PER_BAR), xLength * xScale, yScale / TICKS_PER_BAR);
	g.setColor(new Color(0, 255, 0));
	g.drawRect(0, (int)model.getCursor() * (yScale / TICKS_PER_BAR), xLength * xScale, yScale / TICKS_PER_BAR);

	g.setColor(new Color (255, 0, 0, 100));
	g.fillRect(0, loopStart * (yScale / TICKS_PER_BAR), xLength * xScale, yScale / TICKS_PER_BAR);
	g.setColor(new Color (255, 0, 0));
	g.drawRect(0, loopStart * (yScale / TICKS_PER_BAR), xLength * xScale, yScale / TICKS_PER_BAR);
	g.setColor(new Color (0, 0, 255, 100));
	g.fillRect(0, loopEnd * (yScale / TICKS_PER_BAR), xLength * xScale, yScale / TICKS_PER_BAR);
	g.setColor(new Color (0, 0, 255));
	g.drawRect(0, loopEnd * (yScale / TICKS_PER_BAR), xLength * xScale, yScale / TICKS_PER_BAR);
    }//end of paintComponent

    /////getters/setters//////
    public void setArray(Object[][] data){
    }

    public void setResolution(int res) {
	// Clamped to 0 through 6 to stay a valid index into resolution: 9 becomes 6, so getResolution
	// returns 64.
	currentRes = Math.max(0, Math.min(res, 6));
    }

    public void setXScale(int xs) {
	xScale = Math.max(4, xs);
	setPreferredSize(new Dimension(xScale * xLength, yScale / TICKS_PER_BAR * yLength));
	repaint();
	revalidate();
    }

    public void setYScale(int ys) {
	yScale = Math.max(80, ys);
	setPreferredSize(new Dimension(xScale * xLength, yScale / TICKS_PER_BAR * yLength + yScale));
	repaint();
	revalidate();
    }

    public int getResolution(){return resolution[currentRes];}

    public synchronized void setMarker(int index) {
	// Clamped to 0 through yLength; fixMarker records the set and notifyAll wakes any thread
	// waiting on this canvas's monitor.
	marker = Math.max(0, Math.min(index, yLength));
	fixMarker = true;
	notifyAll();
    }

    public synchronized int getMarker() {
	notifyAll();
	return marker;
    }

    public void setLoopStart(int index) {
	loopStart = index;
    }

    public void setLoopEnd(int index) {
	loopEnd = index;
    }

    public Point indexToScreen(Point p) {
	return new Point(p.x * xScale, p.y * (yScale / TICKS_PER_BAR));
    }
    public Point screenToIndex(Point p) {
	// Cells come from integer division by the same widths painting uses: with xScale 20 and yScale
	// 640, point (45, 123) becomes cell (2, 12), which indexToScreen maps back to (40, 120).
	return new Point(p.x / xScale, p.y / (yScale / TICKS_PER_BAR));
    }

}
