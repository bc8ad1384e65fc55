/*
 * Reads OSC strings back from a byte array. Nonzero bytes are collected until the first zero byte,
 * and then the padding that OSCOutputStream.writeString added is skipped, so the stream stays
 * aligned to four-byte boundaries.
 */
package osc;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/* 
 * Turns a series of bytes into an OSC formatted {@link OSCMessage} object's 
 *  string.
 * 
 */

public class OSCInputStream extends DataInputStream {
   
   public OSCInputStream(ByteArrayInputStream b) {
      super(b);
   }
   
   /* 
    * Adds character bytes to the String's byte array until a 0 byte is
    * observed, then skips the remaining 0 bytes used to pad the byte
    * length to a total divisible by 4
    * @ return The String that was read
    */
   
   public String readString() throws IOException {
      boolean found = false;
      int count = 0;
      // Starts with room for 64 string bytes and doubles when full.
      byte[] result = new byte[64];
      
      while(found == false) {
         int temp = read();
         if(temp == -1) throw new EOFException(); //input ended before the zero byte
         if(count == result.length) result = java.util.Arrays.copyOf(result, count * 2);
         if(temp != 0)
          result[count++] = (byte)temp;
         if(temp == 0) {
            // For "/one", count is 4 and the zero has been read, so 3-(4%4)=3 more bytes are
            // skipped and 8 are consumed in all. For ",i", count is 2 and 1 byte is skipped, so 4
            // are consumed.
            skip(3-(count%4));
            found = true;
         }
      }
      
      // Only the first count bytes become the String, so the unused buffer tail is dropped.
      return new String(stripZeroes(result , count));
   }
   
   private byte[] stripZeroes(byte[] b, int index) {
      byte[] temp = new byte[index];
      for(int i = 0; i < temp.length; i++)
         temp[i] = b[i];
      return temp;
   }
   
}
