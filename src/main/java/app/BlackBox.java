/*
 * Keeps a marker index over a two-dimensional array inside a loop range clamped to 0 through the
 * first row's length; reset, or setting the marker past the loop end, returns it to the loop
 * start.
 */
package app;

public class BlackBox {
    private Object[][] array;
    private int marker;
    private int loopStart;
    private int loopEnd;
    long last;
    

    public BlackBox(Object[][] data) {
	array = data;
	last = 0;
    }

    public void reset() {
	marker = loopStart;
    }

    public void setMarker(int index) {
	if (index >= loopEnd + 1) {
	    marker = loopStart;
	} else {
	    marker = index;
	}
    }

    public void setLoopStart(int index) {
	loopStart = Math.max(0, Math.min(array[0].length, index));
    }
	
    public void setLoopEnd(int index) {
	loopEnd = Math.min(array[0].length, Math.max(0, index));
    }

    public int getMarker() {
	return marker;
    }
}
