package com.beltato;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helper: the stand-in supply of stubs/ in a process of its own, and the program joined to
 * it the way a user joins it.
 */
class StandIn implements AutoCloseable {

	Process process;
	String transport;
	int port;
	final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	FrmPSCS frm;

	/** The stand-in on a free TCP or UDP port of this machine. */
	static StandIn network(String model, String transport) throws Exception {
		StandIn s = new StandIn();
		s.transport = transport;
		try (ServerSocket free = new ServerSocket(0)) {
			s.port = free.getLocalPort();
		}
		s.start(System.getProperty("java.home") + "/bin/java", "stubs/PowerSupplyStub.java", model, "--" + transport, "" + s.port, "--log");
		Thread.sleep(500);
		return s;
	}

	/** The stand-in behind a pseudo-terminal made by socat, named to the program as its only serial port. */
	static StandIn serial(String model) throws Exception {
		StandIn s = new StandIn();
		String pty = "/tmp/ttyPS" + ProcessHandle.current().pid();
		s.start("socat", "PTY,link=" + pty + ",raw,echo=0",
				"EXEC:" + System.getProperty("java.home") + "/bin/java stubs/PowerSupplyStub.java " + model + " --log");
		waitFor(() -> new File(pty).exists(), 10000);
		System.setProperty("gnu.io.rxtx.SerialPorts", pty);
		return s;
	}

	private void start(String... command) throws Exception {
		process = new ProcessBuilder(command).start();
		BufferedReader err = new BufferedReader(new InputStreamReader(process.getErrorStream()));
		new Thread(() -> {
			try {
				for (String line; (line = err.readLine()) != null;)
					heard.add(line);
			} catch (Exception e) {
			}
		}).start();
		waitFor(() -> !heard.isEmpty(), 20000);
	}

	/** Starts the program as its main does. */
	FrmPSCS open() {
		frm = new FrmPSCS();
		return frm;
	}

	/** Starts the program with no serial port and joins it to the stand-in by the Setting tab. */
	FrmPSCS openEthernet(String model) throws Exception {
		System.setProperty("gnu.io.rxtx.SerialPorts", "/tmp/noSerialPort");
		return useEthernet(open(), model);
	}

	/** Setting tab of a running program: model, Use Ethernet, Remote IP and port of the stand-in, Apply. */
	FrmPSCS useEthernet(FrmPSCS program, String model) throws Exception {
		frm = program;
		EventQueue.invokeAndWait(() -> {
			frm.cmbModel.setSelectedItem(model);
			frm.panEthernet.chkUseEthernet.setSelected(true);
			frm.panEthernet.txtRemoteIP.setText("127.0.0.1");
			frm.panEthernet.txtRemotePort.setText("" + port);
			frm.panEthernet.butApply.doClick();
		});
		waitConnected();
		return frm;
	}

	void waitConnected() {
		waitFor(() -> APP.getInstance().ConnectOK && FrmPSCS.cpts.labStbMaxV.getText().indexOf(" 0.0V") < 0, 30000);
	}

	/** Whether the stand-in received this command (or one that starts with it). */
	boolean heard(String command) {
		synchronized (heard) {
			for (String line : heard)
				if (line.startsWith("< " + command))
					return true;
		}
		return false;
	}

	void waitHeard(String command) {
		waitFor(() -> heard(command), 15000);
	}

	/** Talks to the stand-in directly, as its front panel would, over its own transport. */
	String ask(String command) throws Exception {
		if (transport.equals("udp")) {
			try (DatagramSocket socket = new DatagramSocket()) {
				socket.setSoTimeout(2000);
				byte[] out = (command + "\r").getBytes();
				socket.send(new DatagramPacket(out, out.length, InetAddress.getLoopbackAddress(), port));
				DatagramPacket p = new DatagramPacket(new byte[200], 200);
				socket.receive(p);
				return new String(p.getData(), 0, p.getLength()).replace("\r", "");
			}
		}
		try (Socket socket = new Socket("127.0.0.1", port)) {
			socket.getOutputStream().write(command.getBytes());
			if (!command.endsWith("?"))
				return "";
			socket.setSoTimeout(2000);
			byte[] buf = new byte[200];
			return new String(buf, 0, socket.getInputStream().read(buf));
		}
	}

	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/** The message dialog that the program shows, once it is up. */
	static JDialog dialog() {
		JDialog[] found = new JDialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					found[0] = (JDialog) w;
			return found[0] != null;
		}, 15000);
		return found[0];
	}

	static String message(JDialog dialog) {
		return String.valueOf(find(dialog, JOptionPane.class).getMessage());
	}

	/** Presses the dialog's button with this text. */
	static void press(JDialog dialog, String text) throws Exception {
		EventQueue.invokeAndWait(() -> {
			for (AbstractButton b : all(dialog, AbstractButton.class))
				if (text.equals(b.getText()))
					b.doClick();
		});
		waitFor(() -> !dialog.isShowing(), 5000);
	}

	static <T> T find(Container c, Class<T> type) {
		List<T> found = all(c, type);
		return found.isEmpty() ? null : found.get(0);
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	@Override
	public void close() {
		process.descendants().forEach(ProcessHandle::destroy);
		process.destroy();
	}
}
