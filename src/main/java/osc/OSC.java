/*
 * Serializes an OSCMessage's text form into Open Sound Control bytes. The text is split on
 * whitespace: the first token is written as the address, and the second is written as the type tag
 * string after x, y and b are turned into i. Each tag character then writes one argument. The f, i
 * and s tags consume the following tokens in order. The x and y tags use the message's x index and
 * tick, and b uses Main.bpm. Everything goes through one OSCOutputStream into a byte array.
 */
package osc;

import app.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/** 
 * Serializes the data in a {@link OSCMessage} object into a series of bytes,
 * following the Open Sound Control format. OSC class is tuned for message and
 * data format of the OSC Foot Controller. Contains member function
 * <tt>toBytes</tt> for output of serialized data.
 * This class is tuned for message and data interpretation in the OSC Foot Controller.
 */
public class OSC {

    public OSC() {
    }

    /**
     * Turns the message contained in an {@link OSCMessage} object to a
     * series of serialized bytes.
     * @param m The contents of the message in the object
     * @return The serialized message.
     */
    public static byte[] toBytes(OSCMessage m) throws OSCFormatException {
    String message = m.getString();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    OSCOutputStream stream = new OSCOutputStream(bytes);
    StringTokenizer tokens = new StringTokenizer(message);
    // Holds one entry per whitespace-separated token, so "/one ,i 1" gives {"/one", ",i", "1"}; no
    // argument, including an s argument, can contain a space.
    String[] temp = new String[tokens.countTokens()];
    String tags;
    int i = 0;
    // Index in temp of the next argument token. It becomes 2 once the tag token is written, and
    // only f, i and s advance it, since x, y and b take their values from elsewhere.
    int nextArgument = 0;

    // for loop separates message string into component parts (tokens)
    // delimited by whitespace
    for (i = 0; i < temp.length; i++)
        temp[i] = tokens.nextToken();

        // writes out the first element in the tokenized string to the
        // first element in the stream which should be the OSC address
        try {
            // An empty message gives an empty temp, so temp[0] throws here, and that is reported
            // as an OSCFormatException.
            stream.writeString(temp[0]);
        } catch (Exception e) {
            throw new OSCFormatException("OSC.java: Could not write address");
        }

        // writes out the second element in the tokenized list which should
        // be the type tag of the packet, followed by the arguments
        if (temp.length > 1) {
            try {
                // the special characters x, y and b are written as int tags
                tags = fix(temp[1]);
                System.out.println(tags);
                // The written tags already read i in place of x, y and b, so ",x" goes out as ",i"
                // padded to four bytes.
                stream.writeString(tags);
                nextArgument = 2;
                // Starting at 1 skips the first character of the tag token, the comma in ",i". The
                // loop below reads the unchanged temp[1], so x, y and b can still be told apart.
                i = 1;
            } catch (Exception e) {
                throw new OSCFormatException("OSC.java: Could not write type tags");
            }
            try {
                // Only IOException is caught here. A malformed number, or fewer argument tokens
                // than tags, throws an unchecked exception out of toBytes rather than an
                // OSCFormatException.
                for (; i < temp[1].length(); i++) {
                    switch(temp[1].charAt(i)) {
                    case 'x': // special x and y characters in getX and getTick
                    // The long values are narrowed to int, so an x index or tick outside the int
                    // range wraps.
                    stream.writeInt((int)m.getX());
                    break;
                    case 'y':
                    stream.writeInt((int)m.getTick());
                    break;
                    case 'f':
                    stream.writeFloat(Float.parseFloat(temp[nextArgument]));
                    nextArgument++;
                    break;
                    case 'i':
                    stream.writeInt(Integer.parseInt(temp[nextArgument]));
                    nextArgument++;
                    break;
                    case 's':
                    stream.writeString(temp[nextArgument]);
                    nextArgument++;
                    break;
                    case 'b':
                    // Main.bpm is read when the packet is built, so a later change to it does not
                    // reach a packet that is already stored.
                    stream.writeInt(Main.bpm);
                    break;
                    // Any other tag character writes nothing and consumes no token.
                    default:
                    break;
                    }
                }
            } catch (IOException e) { System.out.println(e.getMessage()); }
        }
    // For "/one ,i 1" the result is 16 bytes: "/one" padded to 8, ",i" padded to 4, then the int 1
    // as 4 big-endian bytes.
    return bytes.toByteArray();
}

/** Replaces the special type tags x, y and b with the standard int tag. */
public static String fix(String s) {
  // Every occurrence is replaced, so ",xyb" becomes ",iii".
  s = s.replace('x', 'i');
  s = s.replace('y', 'i');
  s = s.replace('b', 'i');
  return s;
}
}
