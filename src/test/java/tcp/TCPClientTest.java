package tcp;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Job 17: the program command list reaches the host named by the first argument, one connection each. */
public class TCPClientTest {

	@Test
	public void sendsEachCommandOnItsOwnConnection() throws Exception {
		List<String> received = new ArrayList<String>();
		try (ServerSocket peer = new ServerSocket(8888)) {
			Thread client = new Thread(() -> TCPClient.main(new String[] { "127.0.0.1" }));
			client.start();
			// A single read of up to 200 bytes from each accepted connection counts as one
			// command, and the loop ends after 13 even if the client thread is still running.
			while (client.isAlive() || received.size() < 13) {
				try (Socket s = peer.accept()) {
					InputStream in = s.getInputStream();
					byte[] buf = new byte[200];
					received.add(new String(buf, 0, in.read(buf)));
				}
				if (received.size() == 13)
					break;
			}
			client.join(5000);
		}
		assertEquals(13, received.size());
		assertEquals("SYST:PN SDP-3660", received.get(0));
		assertEquals("PROG:STEP 20.00V,2.00A,20S", received.get(4));
		assertEquals("PROG OFF", received.get(12));
	}
}
