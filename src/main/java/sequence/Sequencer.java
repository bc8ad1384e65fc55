/*
 * Plays a Sequence on its own thread. Wall-clock time since startTime is turned into a tick
 * through period. When the tick reaches the next node's tick, every message up to that tick (and no
 * later than loopEnd) is sent as one batch through the OSCDispatcher, so a tick skipped by a late
 * pass is still played. When the tick reaches or passes loopEnd, time and the node cursor go back
 * to loopStart. The loop bounds should be set before play, because run reads loopStart when it
 * starts. If loopEnd is at or before loopStart, the timing restarts on every pass and playback
 * never advances.
 */
package sequence;

import osc.OSCDispatcher;
import osc.OSCMessage;

import util.MessageNode;

public class Sequencer implements Runnable {
    
    private volatile boolean play = false; //whether sequencer should be in playing mode or not
    private volatile Thread runner; //thread for this class
    
    private long startTime; //time in ms when the current loop started
    private long currentTime; //elapsed time in ms since startTime
    private long currentTick; //current tick in sequence
    private long loopStart; //tick at which loop begins
    private long loopEnd; //tick at which loop ends

    /**
     * Length of one tick in milliseconds: 31.25 at 120 BPM, which is 32 ticks per second or 16 per
     * beat.
     */
    private float period; //period of a tick in ms
    
    private Sequence model; //reference to sequence object
    private OSCDispatcher dispatch; //reference to dispatch object that sends OSC message
    private OSCMessage[] buffer; //buffer of pending messages in a tick

    /**
     * Next node still to be played. It is moved past each batch as the batch is sent, so the same
     * tick is not sent again.
     */
    private MessageNode cursor = null; // position in the list of messages
    
    /*Construct a sequencer by passing in the sequence and OSCDispatcher.
    * Assign BPM to the default value.
    * Create a new array of OSC messages.
    * */
    public Sequencer(Sequence m, OSCDispatcher d) {
      
	  model = m;
      dispatch = d;
      setBPM(120f);
      // One tick's messages are copied here before sending, and count says how many are filled.
      buffer = new OSCMessage[128]; //grown in run when one batch needs more
    }
    
    /*Set the list of messages to a different list*/
    public void setModel(Sequence m) {
        model = m;
    }
    /*Set the dispatcher to a new dispatcher*/
    public void setDispatcher(OSCDispatcher d) {
        dispatch = d;
    }

    /*Plays when the thread is not running and the period is positive.
    Constructs a thread and starts executing the run method for this class.*/
    public void play() {
        // Nothing happens if a thread is already running or the period is not positive.
        if(runner == null) {
            if(period > 0) {
                runner = new Thread(this);
                play = true;
                runner.start();
            }
        }
    }
    /*Stops when the thread is running and the period is positive.
    Terminates the thread.*/
    public void stop() {
        if(runner != null) {
            
            if(period > 0) {
                // This only clears the flag. The running thread finishes its current pass and
                // sleep before run exits.
                play = false;
                runner = null;
            }
        }
    }
    
    /*Returns the time and cursor back to the point where the loop started.*/
    public void reset() {
        // Restarts timing and the node cursor from loopStart without stopping playback.
        startTime = System.currentTimeMillis();
        cursor = model.getFirstAt(loopStart);
    }
    
    /*Sets the beats per minute for the whole song. The period
     * determines the execution time for each tick.*/
    public void setBPM(float bpm){
        // Works out to 3750/bpm ms, so 120 gives 31.25.
        period = 1000f/((4f * bpm)/15f);
    }
    
    /*Returns the beats per minute derived from the tick period.*/
    public float getBPM(){
        // This is the inverse of setBPM: 15000/(31.25*4) = 120.
        return 15000f/(period * 4);
    }
    /*Sets the tick at which the loop restarts*/
    public void loopStart(long tick) {
        loopStart = tick;
    }
    /*Sets the tick at which the loop ends*/
    public void loopEnd(long tick) {
        loopEnd = tick;
    }
    /*engine of sequencer*/
    public void run() {
        
        startTime = System.currentTimeMillis();
        cursor = model.getFirstAt(loopStart); //start adding messages at the beginning of the loop
        // Starting at 0 means a first tick of 0 does not update the model's cursor.
        long lastTick = 0;
        int count = 0;//used to determine how many messages in buffer for dispatch
        
        while(play && Thread.currentThread() == runner) { //an old thread leaves once play starts another
            
            currentTime = System.currentTimeMillis()-startTime; //time elapsed since the loop started
            // The long divided by the float gives a float, which is truncated. At 100 ms elapsed
            // and a 31.25 ms period, this gives 3 ticks past loopStart.
            currentTick = (long)(currentTime/period) + loopStart; //convert elapsed time to a tick
            boolean done = false;
            
            if(currentTick != lastTick) { //if the tick has changed
                // Done only when the tick changes, even though each tick spans several 7 ms
                // passes.
                model.setCursor(currentTick); //get model to update cursor position
                lastTick = currentTick;
            }
            
            if(cursor != null) {
                // A message plays once the current tick reaches its tick, up to loopEnd.
                if(cursor.getData().getTick() <= Math.min(currentTick, loopEnd)){ //if at or past current tick object in list
                    count = 0;   
                    
                    while(!done){ //add objects up to the current tick to the buffer
                        if(count == buffer.length) buffer = java.util.Arrays.copyOf(buffer, count * 2);
                        buffer[count++] = cursor.getData(); //handling multiple messages per tick
                        // Gathers every following node up to the current tick, so messages that
                        // share a tick go out in one batch.
                        cursor = cursor.getNext();
                        if(cursor == null) done = true; //end of list
                        else if(cursor.getData().getTick() > Math.min(currentTick, loopEnd)) done = true; //next message belongs to a later tick
                    }
                    dispatch.send(buffer, count); //dispatch all queued messages for that tick				                                
                }
            }
            // Checked after sending, so messages at loopEnd are sent before the jump back to
            // loopStart.
            if(currentTick >= loopEnd) { //at or past end of sequence
                startTime = System.currentTimeMillis(); //reset to starting time
                cursor = model.getFirstAt(loopStart); //get first element
            }
            
            try {
                // With 7 ms sleeps, each 31.25 ms tick is seen about four times. This is why the
                // loop compares against lastTick and moves the cursor past each batch it sends.
                Thread.sleep(7); //sleep to allow other threads to operate
            } catch(Exception e) {
                System.out.println("sleep caught: " + e.getMessage());
            }
        } //end while
        // Clears runner once the loop has ended, so play can start a new thread, unless play has
        // already started one.
        if(runner == Thread.currentThread()) stop();
    }   
}
