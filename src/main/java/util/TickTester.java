/*
 * Builds a Sequence from three messages at ticks 10, 20 and 30, all with x index 2. It prints the
 * messages in list order, then prints the first one at or after tick 21, which is "/three ,i 3" at
 * tick 30.
 */
package util;

import osc.OSCMessage;

import sequence.Sequence;

public class TickTester {

    public static void main(String[] args) {
        
        Sequence list = new Sequence();
        OSCMessage one = null;
        OSCMessage two = null;
        OSCMessage three = null;
        
        try {
        
        	one = new OSCMessage("/one ,i 1", 10, 2);
        	two = new OSCMessage("/two ,i 2", 20, 2);
        	three = new OSCMessage("/three ,i 3", 30, 2);
        	
        } catch(Exception e) { System.out.println("shit"); }
        
        list.add(one);
        list.add(two);
        list.add(three);
        
        // The returned message is not used.
        list.find(30, 2);
        MessageNode cursor = list.head;
        
        while(cursor != null){
            System.out.println(cursor.getData());
            cursor = cursor.getNext();
        }
        
        int TICK_POS = 21;
        // This returns the tick 30 node. A tick above 30 would return null, and the following
        // getData call would then throw.
        cursor = list.getFirstAt(TICK_POS);
        System.out.println("first element at tick "+TICK_POS+": "+cursor.getData());
        
        System.out.println("done");
    }
}
