/*
 * Runs UDPClient against a datagram socket on port 8888 that checks the STAT:SYS? request and
 * answers it, then checks what the client printed.
 */
package udp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import org.junit.Test;

/** Job 18: STAT:SYS? goes by UDP to the named host, and the reply is printed. */
public class UDPClientTest {

	@Test
	public void printsTheReply() throws Exception {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		try (DatagramSocket peer = new DatagramSocket(8888)) {
			Thread client = new Thread(() -> {
				try {
					UDPClient.main(new String[] { "127.0.0.1" });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Standard output is swapped before the client starts so that its print lands in the
			// buffer, and the finally block restores it even if an assertion fails.
			System.setOut(new PrintStream(printed, true));
			client.start();
			DatagramPacket p = new DatagramPacket(new byte[100], 100);
			peer.receive(p);
			assertEquals("STAT:SYS?", new String(p.getData(), 0, p.getLength()));
			byte[] reply = "12.00V,1.50A,4".getBytes();
			// The reply goes to the request's source address, which reaches the client's own
			// socket.
			peer.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
			client.join(5000);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("12.00V,1.50A,4", printed.toString().trim());
	}
}
