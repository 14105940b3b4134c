package tmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import org.junit.Test;

/** Job 15: each received line is echoed and logged, also after a client broke its connection. */
public class TcpServerTest {

	/** Sends a line on a new connection and returns the echo; the server takes one client at a time. */
	static String echo(String line, boolean reset) throws Exception {
		for (int i = 0;; i++) {
			try (Socket socket = new Socket("127.0.0.1", TcpServer.portNo)) {
				new PrintWriter(socket.getOutputStream(), true).println(line);
				String reply = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
				socket.setSoLinger(reset, 0);
				// A connection queued on the listener of the session just ended is closed unanswered.
				if (reply != null || i > 50)
					return reply;
			} catch (IOException e) {
				if (i > 50)
					throw e;
			}
			Thread.sleep(100);
		}
	}

	@Test(timeout = 30000)
	public void echoesAndLogs() throws Exception {
		new Thread(() -> {
			try {
				TcpServer.main(new String[0]);
			} catch (Exception e) {
			}
		}).start();
		assertEquals("hello", echo("hello", true));
		assertEquals("VOLT?", echo("VOLT?", false));
		assertTrue(TcpServer.txtArea.getText().contains("] VOLT?"));
	}
}
