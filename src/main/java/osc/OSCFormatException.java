/*
 * Checked exception that OSC.toBytes raises when the address or type tag string cannot be written;
 * it carries only a text message.
 */
package osc;

/*
 *  When included in a try/catch block gives information of a formatting
 *  error with the OSC messages static function <tt> toBytes</tt> or whoever
 *  is calling it. In particular when data cannot be added to the byte stream.
 */
public class OSCFormatException extends Exception {

    public OSCFormatException(String message) {
        super(message);
    }
}
