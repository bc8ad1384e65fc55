/*
 * Keeps messages in a doubly linked list of MessageNode, ordered by ascending tick. add inserts a
 * message ahead of existing ones with the same tick. find and getFirstAt walk from head, and find
 * relies on that order to stop early. A position value stores the current playback tick, which
 * Sequencer updates while it plays. Every method is synchronized, and every one except clear calls
 * notifyAll before it returns.
 */
package sequence;

import java.io.Serializable;

import osc.OSCMessage;

import util.MessageNode;

/** Sequence model. Stores {@link OSCMessage} data, contains method to add to
 * list. Does some error checking that may need to happen in a different class
 * such as adding an OSCMessage at the beginning of an empty list and adding an
 * OSCMessage at the end of a list.
 * */
public class Sequence implements Serializable {

    /**
     * Public, so callers such as TickTester can walk the nodes directly. Walking from here through
     * getNext yields the ticks in non-decreasing order.
     */
    public MessageNode head = null; //head of the list
    
    /**
     * Sequencer sets this to its current tick, so other threads can read it through getCursor.
     */
    private long position; //position in the sequence data structure

    public Sequence() { }

    /** adds a message to the list in order of time. Messages with the same
     * time are inserted before the existing ones.
     * @param m OSCMessage to be added to the MessageNode
     */
    public synchronized void add(OSCMessage m) {
        MessageNode cursor = head;
        boolean done = false;
        MessageNode target = new MessageNode(m, null, null); //add at given point in list
        
        // In an empty list the new node becomes head and the loop is skipped, since cursor would
        // be null.
        if(cursor == null){ 
            head = target;
            done = true;
        }
        
        while(!done) {
            // Adding tick 20 to ticks 10, 20, 30 passes node 10 and stops at the old 20. The new
            // node is linked between them, giving 10, new 20, old 20, 30.
            if(cursor.getData().getTick() >= m.getTick()) {//insertion node
                if(cursor.getPrevious() == null)  { //first element
                    head = target;								  
                } else { 
                    cursor.getPrevious().setNext(target);	      //else go backwards one to insert appropriately
                }

                target.setPrevious(cursor.getPrevious());
                target.setNext(cursor);
                cursor.setPrevious(target);
                done = true;
            }
            else if(cursor.getNext() == null) { //insert at end of list
                cursor.setNext(target);
                target.setPrevious(cursor);
                done = true;
            }

            // Advances even after an insertion, but done ends the loop before the moved cursor is
            // used.
            cursor = cursor.getNext();
        }
        notifyAll();
    }

    /* Remove a particular node from the data structure. 
     * Adjust next and previous pointers on the surrounding node elements. 
     * */
    public synchronized void remove(OSCMessage m) {

        MessageNode cursor = head;

        while(cursor != null) {
            // Compares by identity, not by content. Only the first node holding this exact object
            // is unlinked.
            if(cursor.getData() == m) { //if cursor element equals target
                MessageNode before = cursor.getPrevious();
                MessageNode after = cursor.getNext();
                
                if(before == null) { //cursor is at front of list
                    head = after;
                }
                else before.setNext(after); 

                if(after != null) {
                    after.setPrevious(before);
                }
                // Setting cursor to null ends the loop after the first match. If nothing matches,
                // the list is left unchanged.
                cursor = null;
            }
            else cursor = cursor.getNext(); //otherwise increment node until either end of list or find element
        }
        
        notifyAll();
    }

    /** Looks for the OSCMessage at a particular time and location on the grid.
     * @param tick Time said OSCMessage was executed.
     * @param xIndex The x location on the grid said OSCMessage was located.
     * @return The OSCMessage located at this position. null if it doesn't
     * exists.
     */
    public synchronized OSCMessage find(long tick, long xIndex) {

        MessageNode cursor = head;

        while(cursor != null) {
            //compare values
            if(cursor.getData().getTick() == tick && cursor.getData().getX() == xIndex) {
                notifyAll();
                return cursor.getData();
            }
            // list is sorted by tick, so stop once past the requested tick
            if(cursor.getData().getTick() > tick) cursor = null;
            else cursor = cursor.getNext();
        }

        notifyAll();
        return null;
    }

    /*Returns the first MessageNode whose tick is at or after the given tick. Otherwise returns null.*/
    public synchronized MessageNode getFirstAt(long tick) {
        
    	MessageNode cursor = head;
        
        while(cursor != null) {
            // Returns the node, not the message, so a caller can go on walking from it through
            // getNext.
            if(cursor.getData().getTick() >= tick) {
                notifyAll();
                return cursor;
            }
            cursor = cursor.getNext();
        }

        notifyAll();
        return null;
    }
    
    /*Sets the position to the desired position */
    public synchronized void setCursor(long index) {
        position = index;
        notifyAll();
    }
    /*Returns position */
    public synchronized long getCursor() {
        notifyAll();
        return position;
    }
    /*Clears the head of the list.*/
    public synchronized void clear() {
        // It only drops the head. Nodes that were removed keep their links to each other.
        head = null;
    }
}
