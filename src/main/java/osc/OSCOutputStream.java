/*
 * Output stream that adds OSC string padding to DataOutputStream's number writers. OSC.toBytes
 * writes the address, type tags and arguments through it into a byte array.
 */
package osc;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Holds the serialized bytes from an {@link OSCMessage} object passed into it.
 *  Additional methods for writing strings and other types of data during the
 *  serialization of an OSCMessage.
 */

public class OSCOutputStream extends DataOutputStream {

    /** Constructor, calls constructor of parent class. */
    public OSCOutputStream(ByteArrayOutputStream b) {
        super(b);
    }

    /** Writes a string padded with 0 bytes so that the total length becomes
     * divisible by four, according to the standard OSC convention.
     * @param s String to be serialized
     */
    public void writeString(String s) throws IOException {
        // The characters are encoded with the platform's default charset.
        byte[] buffer = s.getBytes();
        boolean complete = false;
        boolean written = false;
        int count = buffer.length;
        while(!complete) {
            if(!written) {
                write(buffer, 0, buffer.length);
                written = true;
            }
            // At least one zero byte is always written, then more until the length is a multiple
            // of four. "abc" becomes 4 bytes and "abcd" becomes 8.
            write(0);
            count++;
            if(count%4 == 0) {
                complete = true;
            }
        }
    }
}
