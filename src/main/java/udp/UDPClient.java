/*
 * Sends one fixed text query in a single UDP datagram to port 8888 on the chosen host, waits
 * briefly, then prints the first reply decoded as text.
 */
package udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPClient {
    /**
     * The host is the first argument, 192.168.1.178 when none is given.
     */
    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "192.168.1.178";

        DatagramSocket client = new DatagramSocket();

        String sendStr = "STAT:SYS?";
        byte[] sendBuf = sendStr.getBytes();
        DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, InetAddress.getByName(host), 8888);
        client.send(sendPacket);
        try {
            Thread.sleep(200);
        } catch(InterruptedException ex){
        }

        // Any bytes of a reply beyond 100 are dropped by the datagram socket.
        byte[] recvBuf = new byte[100];
        DatagramPacket recvPacket = new DatagramPacket(recvBuf, recvBuf.length);
        // Blocks until a datagram arrives, since no timeout is set.
        client.receive(recvPacket);
        // Decodes only the received byte count, not the whole buffer.
        System.out.println(new String(recvPacket.getData(), 0, recvPacket.getLength()));

        client.close();
    }
}
