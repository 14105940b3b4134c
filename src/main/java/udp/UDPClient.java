package udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UDPClient {
    public static void main(String[] args) throws Exception {

        DatagramSocket client = new DatagramSocket();

        String sendStr = "STAT:SYS?";
        byte[] sendBuf;
        // Encodes with the platform default charset.
        sendBuf = sendStr.getBytes();
        DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, InetAddress.getByName("192.168.1.178"), 8888);
        client.send(sendPacket);
        try {
            Thread.sleep(200);
        } catch(InterruptedException ex){
        }

        // Any reply longer than 100 bytes is truncated to fit.
        byte[] recvBuf1 = new byte[100];
        DatagramPacket recvPacket = new DatagramPacket(recvBuf1, recvBuf1.length);
        // No timeout is set, so this blocks until a reply arrives.
        client.receive(recvPacket);

        client.close();
    }
}
