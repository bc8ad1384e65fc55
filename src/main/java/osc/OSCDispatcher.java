/*
 * Sends each OSCMessage's stored bytes as one UDP datagram through a single DatagramSocket opened
 * in the constructor. The destination port starts at 4321 and can be changed, and every datagram
 * is aimed at the local host. Errors are printed rather than thrown, so callers never see a failed
 * send.
 */
package osc;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/** Sends the {@link OSCMessage} objects via the UDP protocol. The port and
 * destination address is presently fixed.
 */

public class OSCDispatcher {

    /**
     * Stays null if the constructor could not open it, and in that case every send method does
     * nothing.
     */
    private DatagramSocket socket = null;
    /**
     * Overwritten on every send; it keeps only the most recent datagram.
     */
    private DatagramPacket packet = null;
    private int port;
    private InetAddress address;

   /* 
     Constructor. Gets a reference to the local hosts address and stores it. 
     Also sets the destination port to 4321.
    */

    public OSCDispatcher() {
        try {
            socket = new DatagramSocket();
        } catch (Exception e) { System.out.println(e.getMessage()); }
        port = 4321;
        try{
           address = InetAddress.getLocalHost();
       }catch(Exception e){
           System.out.println("dlsfk");
       }
    }

    /*
     *  Setter method for the port. Options are between 0 and port 65,535
     * @ port port number to send messages to.
     */
    public void setPort(int port) {
        // There is no range check here. An out-of-range port makes the DatagramPacket constructor
        // throw during a send, and that send catches and prints the error.
        this.port = port;
    }

    /*
     * Sets the address of this host. Method is presently empty.
     * @ add InetAddress object representing the local host.
     */
    public void setAddress(InetAddress add) {
       
    }
   
    /*
     * Turns the {@link OSCMessage} objects contained in the array into data packet
     * and sends them via UDP.
     * @ m Array of {@link OSCMessage} objects
     */
    public void send(OSCMessage[] m) {
        // Each message is its own datagram, and a failure is printed before the loop moves on to
        // the next message.
        for(int i = 0; i < m.length; i++) {
            if(socket != null) {

                try {
                    packet = new DatagramPacket(m[i].getBytes(), m[i].getBytes().length, InetAddress.getLocalHost(), this.port);
                    socket.send(packet);
                } catch(Exception e) { System.out.println("packet could not be sent"); }
            }//end if
        }//end for loop
    }//end send method
    //sends message off in array but stops at specified index
    public void send(OSCMessage[] m, int length) {
        // Only the first length entries are sent, so a partly filled buffer can be passed with its
        // fill count. A null entry or an index past the array end throws inside the try and is
        // printed as a failed send.
        for(int i = 0; i < length; i++) {
            if(socket != null) {

                try {
                    packet = new DatagramPacket(m[i].getBytes(), m[i].getBytes().length, InetAddress.getLocalHost(), this.port);
                    socket.send(packet);
                } catch(Exception e) { System.out.println("packet could not be sent"); }
            }//end if
        }//end for loop
    }//end send method
   /*
    * Sends the data packet from the OSCMessage object over the UDP channel
    */
    public void send(OSCMessage m) {
        if(socket != null) {

            try {
                // Unlike the array versions, the failure line includes the message text.
                packet = new DatagramPacket(m.getBytes(), m.getBytes().length, InetAddress.getLocalHost(), this.port);
                socket.send(packet);
            } catch(Exception e) { System.out.println("packet could not be sent: " + m.getString()); }
        }
    }
}
