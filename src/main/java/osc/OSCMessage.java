/*
 * Holds one sequencer event: its OSC text, its tick and its x position on the pad, and the packet
 * bytes built from them. The bytes are computed eagerly by OSC.toBytes whenever the text is set,
 * so getBytes needs no work at send time. Because x and y tags read the tick and x index during
 * serialization, those fields have to be set before the text. Changing them alone leaves the
 * packet as it was. The class is Serializable so that a Sequence holding these objects can be
 * written out.
 */
package osc;

import java.io.Serializable;

/** OSCMessage object. Used to store messages in the Foot Controller.
 *  Contains an OSC formatted string of the message, method to serialize and
 *  store the string in a byte array, and information about when and where
 *  the message was recorded.
 * 
 *  This object is a generic representation of an OSC message.
 */

public class OSCMessage implements Serializable {

    /** Stores String representation of the OSC formatted message. */
    private String message;
    /** Array of bytes for the OSCPacket for use in OSCDispatcher to send data
     * packets out over a network, uses the UDP protocol.*/
    private byte[] packet;
    /** Tick of the message. Used to determine where the message was added
     * to the sequence. */
    private long tick;
    /** X position on the xy pad. */
    private long xindex;

    /**
     * Constructor, creates an empty OSCMessage object.
     */
    public OSCMessage() { }

    /** Constructor. Creates the object, sets the OSCMessage to <tt>s</tt>, and
     * gives the packet data in byte form to the array packet.
     * @param  s OSC Formatted message.
     */
    public OSCMessage(String s) throws OSCFormatException {
        // The tick and x index are still 0 here, so any x or y tag serializes as 0.
        message = s;
        packet = OSC.toBytes(this);
    }

    public OSCMessage(String s, long tick, long xindex)
                        throws OSCFormatException {
        // The tick and x index are assigned before toBytes runs, because the x and y tags read
        // them during serialization.
        message = s;
        this.tick = tick;
        this.xindex = xindex;
        packet = OSC.toBytes(this);
    }

    /** Resets the address in the OSCMessage and updates data in the packet.
     * @param  s The new Address string
     */
    public void setMessage(String s) throws OSCFormatException {
        message = s;
        // A failure throws before this assignment, so the previous packet is kept while message
        // already holds the new text.
        packet = OSC.toBytes(this);
    }

    /** Sets time in the OSCMessage.
     * @param  t The new time value.
     */
    public void setTick(long t) {
        // Does not re-serialize, so a packet built with a y tag keeps the old tick until
        // setMessage is called again.
        tick = t;
    }

    /** Gets the time for the OSCMessage.
     * @return The time value.
     */
    public long getTick() {
        return tick;
    }

    /** Sets the x axis position of the OSCMessage.
     * @param  x The x axis potion.
     */
    public void setX(long x) {
        // Like setTick, this leaves the packet unchanged.
        xindex = x;
    }

    /** Gets the x axis position of the OSCMessage.
     * @return The x axis potion.
     */
    public long getX() {
        return xindex;
    }

    /** Returns the serialized representation of the Message's data in packet form.
     * @return Byte array of the Message.
     */
    public byte[] getBytes() {
        // The stored array itself is returned. It is null for an object made with the empty
        // constructor.
        return packet;
    }

    /** Returns a String representation of the message.
     * @return String containing the Message.
     */
    public String getString() {
        return message;
    }

    /**
     * Returns the Message as a string.
     */
    public String toString() {
        return message;
    }
}
