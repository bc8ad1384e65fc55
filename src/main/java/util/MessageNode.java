/*
 * Holds one node of Sequence's doubly linked list: a message plus links to the previous and next
 * nodes. The node does not keep its links consistent by itself. Sequence sets both directions
 * whenever it inserts or removes a node, and any other code that relinks nodes has to do the same.
 */
package util;

import java.io.Serializable;

import osc.OSCMessage;

/** Contains an element in the Data Structure. This is a two way list where
 * each node knows the location of the previous one and the next one. Each node
 * contains a reference to an OSCMessage Object and Each node knows what's is
 * before itself and after itself in the sequence. */
public class MessageNode implements Serializable {

    private MessageNode next; //pointer to the next element
    private MessageNode previous; //pointer to the previous element
    private OSCMessage data; //data

    /*Allows a new node to be created which holds only its data.*/
    public MessageNode(OSCMessage m) {
        // Both links stay null until they are set.
        data = m;
    }

    /*Constructs a node linking a node before and after it.
      Contains message data and pointers to the node before
      it and the node after it.*/
    public MessageNode(OSCMessage m, MessageNode prev, MessageNode next) {
        // The links are stored as given, and the neighbouring nodes are not updated to point back.
        data = m;
        previous = prev;
        this.next = next;
    }

    /*Set the pointer to the next node.*/
    public void setNext(MessageNode n) {
        next = n;
    }
    /*Get the pointer to the next node.*/
    public MessageNode getNext() {
        return next;
    }
    /*Get the pointer to the previous node.*/
    public MessageNode getPrevious() {
        return previous;
    }
    /*Set the pointer to the previous node.*/
    public void setPrevious(MessageNode n) {
        previous = n;
    }
    
    /*Return the data associated with this node.*/
    public OSCMessage getData() {
        return data;
    }
    /*Display Message of node*/
    public String toString(){
        // Wraps the message text in bars, giving for example "|/one ,i 1|", or returns "null" when
        // there is no message.
        if(data != null)
            return "|" + data.toString() + "|";
        else return "null";
    }
}
