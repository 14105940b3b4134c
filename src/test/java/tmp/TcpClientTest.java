/*
 * Finds the Send button of a TcpClient window and sends VOLT? twice to a one-shot local peer,
 * first with no reply and then with an echo, then connects to the client's own listener on 8888
 * and expects its line to be echoed and logged.
 */
package tmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;

import org.junit.Test;

/** Job 16: a sent line is marked [OK] when echoed, and what arrives on port 8888 is echoed and logged. */
public class TcpClientTest {

	/**
	 * Searches the component tree depth first and returns the first JButton whose text is Send, or
	 * null.
	 */
	static JButton send(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && "Send".equals(((JButton) child).getText()))
				return (JButton) child;
			if (child instanceof Container && send((Container) child) != null)
				return send((Container) child);
		}
		return null;
	}

	/** A peer that takes one line and echoes it, or closes without a reply. */
	static void peer(ServerSocket server, boolean reply) {
		// Each call serves only one connection, so the test starts a new peer before every send.
		new Thread(() -> {
			try (Socket s = server.accept()) {
				String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
				if (reply)
					new PrintWriter(s.getOutputStream(), true).println(line);
			} catch (Exception e) {
			}
		}).start();
	}

	@Test(timeout = 30000)
	public void sendsAndEchoesWhatArrives() throws Exception {
		TcpClient client;
		// Its own port is taken at start: it listens once the port is free.
		try (ServerSocket busy = new ServerSocket(8888)) {
			client = new TcpClient();
			// The pause lets the client try to bind 8888 while this socket still holds it.
			Thread.sleep(500);
		}
		JButton butSend = null;
		for (Window w : Window.getWindows())
			if (send(w) != null)
				butSend = send(w);
		JButton button = butSend;

		try (ServerSocket server = new ServerSocket(0)) {
			client.txtRemoteIP.setText("127.0.0.1");
			client.txtRemotePort.setText("" + server.getLocalPort());
			peer(server, false);
			EventQueue.invokeAndWait(() -> button.doClick());
			// With no reply, the send field still holds VOLT?, so the second click sends the same
			// text.
			assertEquals("VOLT?", client.txtSend.getText());
			peer(server, true);
			EventQueue.invokeAndWait(() -> button.doClick());
			assertTrue(client.txtArea.getText().contains("] VOLT? [OK]"));
		}

		Socket socket = null;
		// The client's listener may bind late, so the connection is retried every 100 ms, giving
		// up after 52 attempts.
		for (int i = 0; socket == null; i++) {
			try {
				socket = new Socket("127.0.0.1", 8888);
			} catch (Exception e) {
				if (i > 50)
					throw e;
				Thread.sleep(100);
			}
		}
		try (Socket s = socket) {
			new PrintWriter(s.getOutputStream(), true).println("CURR?");
			assertEquals("CURR?", new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
		}
		assertTrue(client.txtArea.getText().contains("] CURR?"));
	}
}
