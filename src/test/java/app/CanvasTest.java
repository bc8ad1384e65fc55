/*
 * Checks how Canvas turns screen pixels into cell indexes and back at set scales, and how BlackBox
 * clamps its loop and keeps its marker inside it.
 */
package app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;

import org.junit.jupiter.api.Test;

import sequence.Sequence;

class CanvasTest {

    @Test
    void mapsScreenPointsToCellsAtTheClampedScale() {
	Canvas canvas = new Canvas(new Sequence());
	canvas.setXScale(1);
	canvas.setYScale(50);
	assertEquals(new Point(11, 123), canvas.screenToIndex(new Point(45, 123)));
	canvas.setXScale(20);
	canvas.setYScale(640);
	assertEquals(new Point(2, 12), canvas.screenToIndex(new Point(45, 123)));
	assertEquals(new Point(40, 120), canvas.indexToScreen(new Point(2, 12)));
    }

    @Test
    void blackBoxKeepsTheMarkerInsideTheClampedLoop() {
	BlackBox box = new BlackBox(new Object[1][8]);
	box.setLoopStart(-3);
	box.setLoopEnd(20);
	box.setMarker(8);
	assertEquals(8, box.getMarker());
	// Loop bounds of -3 and 20 still accept 8 as a marker, but 9 falls back to 0. With a loop of 2
	// to 4, 5 falls back to 2, and reset also lands on 2.
	box.setMarker(9);
	assertEquals(0, box.getMarker());
	box.setLoopStart(2);
	box.setLoopEnd(4);
	box.setMarker(5);
	assertEquals(2, box.getMarker());
	box.setMarker(4);
	assertEquals(4, box.getMarker());
	box.reset();
	assertEquals(2, box.getMarker());
    }
}
