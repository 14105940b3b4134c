/*
 * Stand-in power supply: a plain replacement for the device, not part of the program. It answers
 * the commands that the program sends (Conn, comm/CommandSet*, FrmPSCS, PanCalibration,
 * PanUpdateFirmware, tcp/TCPClient, udp/UDPClient) from a small state, so that what the program
 * sets is what it reads back. Its reading is the setting while the output is on and 0 while it is
 * off. A command it does not know gets no answer.
 *
 *   java stubs/PowerSupplyStub.java MODEL [--tcp PORT] [--udp PORT] [--log]
 *
 * MODEL: HCS-3204 (any HCS-3xxx), SDP-2405 (2210, 2603), SDP-3660 (3618, 3636), SSP-8160 (8162,
 * 8320, 8322) or SSP-8080. --log prints each command received on standard error. Without --tcp or --udp it talks on standard input and output, for a
 * serial port made with socat:
 *   socat PTY,link=/tmp/ttyPS,raw,echo=0 EXEC:"java stubs/PowerSupplyStub.java HCS-3204"
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class PowerSupplyStub {

	/** H: HCS-3xxx, O: SDP-22xx/24xx/26xx, N: SDP-36xx, S: SSP-8xxx, E: SSP-8080. */
	char family;
	String model, digits;
	int voltScale = 100, currScale = 100;
	double maxV, maxC, ovp, ocp;
	boolean output = false, firmware = false, log = false;
	/** The setting; SSP keeps one for each memory A, B, C and D (index 3). */
	double[][] setting = new double[4][2];
	int memory = 3, range = 0, calV = 0, calC = 0, level = 1;
	double[][] presets = new double[9][2];
	int[] stay = new int[3], transit = new int[6];
	String[] steps = new String[21];

	PowerSupplyStub(String model) {
		this.model = model.toUpperCase();
		digits = this.model.replaceAll("\\D", "");
		if (this.model.startsWith("HCS")) {
			family = 'H';
			String[] ratings = { "3100:18:10", "3102:36:5", "3104:60:2.5", "3150:18:15", "3200:18:20", "3202:36:10",
					"3204:60:5", "3300:15:30", "3302:30:15", "3304:60:8", "3400:15:40", "3402:30:20", "3404:60:10",
					"3600:15:60", "3602:30:30", "3604:60:15" };
			for (String r : ratings) {
				if (r.startsWith(digits)) {
					maxV = Double.parseDouble(r.split(":")[1]);
					maxC = Double.parseDouble(r.split(":")[2]);
				}
			}
			voltScale = 10;
			currScale = "3102/3104/3204".contains(digits) ? 100 : 10;
		} else if (digits.startsWith("2")) {
			family = 'O';
			maxV = digits.equals("2210") ? 20 : digits.equals("2405") ? 40 : 60;
			maxC = digits.equals("2210") ? 1 : digits.equals("2405") ? 5 : 3.4;
		} else if (digits.startsWith("36")) {
			family = 'N';
			maxV = digits.equals("3618") ? 18 : digits.equals("3636") ? 36 : 60;
			maxC = digits.equals("3618") ? 21.5 : digits.equals("3636") ? 11.5 : 6.5;
		} else if (digits.equals("8080")) {
			family = 'E';
			currScale = 1000;
			maxV = 16;
			maxC = 5;
		} else {
			family = 'S';
			maxV = digits.endsWith("2") ? 84.7 : 42.7;
			maxC = digits.startsWith("832") ? (digits.endsWith("2") ? 10.2 : 20.4) : (digits.endsWith("2") ? 5.1 : 10.2);
		}
		ovp = maxV;
		ocp = maxC;
		setting[3][0] = Math.min(5, maxV);
		setting[3][1] = Math.min(1, maxC);
		for (int i = 1; i <= 20; i++)
			steps[i] = "0,0,0";
	}

	double v() {
		return setting[family == 'S' || family == 'E' ? memory : 3][0];
	}

	double c() {
		return setting[family == 'S' || family == 'E' ? memory : 3][1];
	}

	void set(double v, double c) {
		int m = family == 'S' || family == 'E' ? memory : 3;
		setting[m][0] = v;
		setting[m][1] = c;
	}

	static String d(double value, int scale, int width) {
		return String.format("%0" + width + "d", Math.round(value * scale));
	}

	static double n(String digits, int scale) {
		return Integer.parseInt(digits) / (double) scale;
	}

	/** The reading: the setting while the output is on, 0 while it is off. */
	String reading() {
		return d(output ? v() : 0, 100, 4) + d(output ? c() : 0, family == 'E' ? 1000 : 100, 4) + "0";
	}

	/** One command in; the reply as it goes on the line, or null when the command is unknown. */
	String handle(String cmd) {
		if (log)
			System.err.println("< " + cmd);
		try {
			if (family == 'N')
				return scpi(cmd);
			if (family == 'O' && !cmd.matches("[A-Z]{4}00.*"))
				return null;
			String r = serial(family == 'O' ? cmd.substring(0, 4) + cmd.substring(6) : cmd);
			if (r == null)
				return null;
			return r.endsWith("\r") ? r : r.isEmpty() ? "OK\r" : r + "\rOK\r";
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The CR-ended protocol of HCS, SDP-22xx/24xx/26xx (address 00 removed) and SSP. */
	String serial(String c) {
		boolean hcs = family == 'H', old = family == 'O', ssp = family == 'S' || family == 'E';
		String a = c.length() > 4 ? c.substring(4) : "";
		int w = ssp ? 4 : 3;
		switch (c.substring(0, Math.min(4, c.length()))) {
		case "GMOD":
			return hcs || family == 'S' ? digits : null;
		case "GMAX":
			return hcs || old ? d(maxV, 10, 3) + d(maxC, hcs ? currScale : 100, 3) : null;
		case "GCHA":
			return family == 'E' ? "" + range : null;
		case "GETS":
			if (ssp)
				return d(setting[a.isEmpty() ? memory : Integer.parseInt(a)][0], 100, 4)
						+ d(setting[a.isEmpty() ? memory : Integer.parseInt(a)][1], currScale, 4);
			return d(v(), 10, 3) + d(c(), hcs ? currScale : 100, 3);
		case "GETD":
			return reading();
		case "GOVP":
			return d(ovp, ssp ? 100 : 10, w);
		case "GOCP":
			return d(ocp, currScale, w);
		case "GOUT":
			return ssp ? (output ? "1" : "0") : (output ? "0" : "1");
		case "GPAL":
			return old ? "0".repeat(66) + (output ? "1" : "0") + "0" : null;
		case "GETM":
			StringBuilder m = new StringBuilder();
			for (int i = 0; i < (old ? 9 : 3); i++)
				m.append(d(presets[i][0], 10, 3)).append(d(presets[i][1], hcs ? currScale : 100, 3));
			return m.toString();
		case "GABC":
			return ssp ? "" + memory : null;
		case "GALL":
			return ssp ? all() : null;
		case "SEVC":
			set(n(a.substring(0, 3), 10), n(a.substring(3, 6), currScale));
			output = a.charAt(6) == '0';
			return "";
		case "VOLT":
			if (ssp) {
				setting[a.charAt(0) - '0'][0] = n(a.substring(1), 100);
			} else {
				set(n(a, 10), c());
			}
			return "";
		case "CURR":
			if (ssp) {
				setting[a.charAt(0) - '0'][1] = n(a.substring(1), currScale);
			} else {
				set(v(), n(a, hcs ? currScale : 100));
			}
			return "";
		case "SOUT":
			output = ssp ? a.equals("1") : a.endsWith("0");
			return "";
		case "PROM":
			for (int i = 0; i < 3; i++) {
				presets[i][0] = n(a.substring(i * 6, i * 6 + 3), 10);
				presets[i][1] = n(a.substring(i * 6 + 3, i * 6 + 6), hcs ? currScale : 100);
			}
			return "";
		case "RUNM":
			int p = Integer.parseInt(a);
			set(presets[p][0], presets[p][1]);
			return "";
		case "SOVP":
			ovp = n(a, ssp ? 100 : 10);
			return "";
		case "SOCP":
			ocp = n(a, ssp ? currScale : hcs ? currScale : 100);
			return "";
		case "SESS":
		case "ENDS":
		case "STOP":
		case "RVCP":
			return "";
		case "SABC":
			memory = Integer.parseInt(a);
			return "";
		case "SCHA":
			range = Integer.parseInt(a);
			maxV = range == 0 ? 16 : range == 1 ? 27 : 36;
			maxC = range == 0 ? 5 : range == 1 ? 3 : 2.2;
			return "";
		case "SETM":
			for (int i = 0; i < 3; i++) {
				setting[i][0] = n(a.substring(i * 11, i * 11 + 4), 100);
				setting[i][1] = n(a.substring(i * 11 + 4, i * 11 + 8), currScale);
				stay[i] = Integer.parseInt(a.substring(i * 11 + 8, i * 11 + 11));
			}
			return "";
		case "SSWT":
			stay[a.charAt(0) - '0'] = Integer.parseInt(a.substring(1));
			return "";
		case "SDLT":
			transit[a.charAt(0) - '0'] = Integer.parseInt(a.substring(1));
			return "";
		case "RUNP":
			memory = a.charAt(0) - '0';
			output = true;
			return "";
		case "ENCC":
		case "RSET":
			calV = calC = 0;
			return hcs ? "" : null;
		case "GEVP":
		case "GECP":
			double top = c.equals("GEVP") ? maxV : maxC;
			return hcs ? d(top / 4, 100, 4) + d(top / 2, 100, 4) + d(top * 3 / 4, 100, 4) + d(top, 100, 4) : null;
		case "SCAL":
			return hcs ? "VOL?\r" : null;
		case "CALV":
			return hcs ? (++calV < 4 ? "VOL?\r" : "CUR?\r") : null;
		case "CALC":
			return hcs ? (++calC < 4 ? "CUR?\r" : "DONE\r") : null;
		case "SEWM":
			return hcs && c.equals("SEWM0KYW@8$") ? "" : null;
		case "UPFW":
			firmware = hcs;
			return hcs ? "" : null;
		}
		return null;
	}

	/** GALL: memory, range, limits, output, stay and transit times, then the A, B, C presets. */
	String all() {
		StringBuilder s = new StringBuilder().append(memory).append(range);
		s.append(d(ovp, 100, 4)).append(d(ocp, currScale, 4)).append(output ? "1" : "0");
		for (int t : stay)
			s.append(String.format("%03d", t));
		for (int t : transit)
			s.append(String.format("%02d", t));
		if (family == 'S')
			s.append("0000");
		for (int i = 0; i < 3; i++)
			s.append(d(setting[i][0], 100, 4)).append(family == 'E' ? "0000" : d(setting[i][1], 100, 4));
		if (family == 'S')
			s.append("00000000");
		return s.toString();
	}

	/** The SCPI protocol of SDP-36xx: bare replies, only for queries. */
	String scpi(String c) {
		String a = c.indexOf(' ') > 0 ? c.substring(c.indexOf(' ') + 1) : "";
		String head = c.indexOf(' ') > 0 ? c.substring(0, c.indexOf(' ')) : c;
		switch (head) {
		case "SYST:PN?":
			return model;
		case "SYST:PN":
			model = a;
			return "";
		case "*IDN?":
			return model + ",STUB";
		case "VOLT?":
			return Math.round(v() * 1000) + "mV";
		case "CURR?":
			return Math.round(c() * 1000) + "mA";
		case "MEAS:VOLT?":
			return Math.round((output ? v() : 0) * 1000) + "mV";
		case "MEAS:CURR?":
			return Math.round((output ? c() : 0) * 1000) + "mA";
		case "STAT:SYS?":
			return String.format("%.2fV,%.2fA,%d", output ? v() : 0, output ? c() : 0, output ? 4 : 5);
		case "OUTP?":
			return output ? "1" : "0";
		case "VOLT":
			set(Double.parseDouble(a.replace("V", "")), c());
			return "";
		case "CURR":
			set(v(), Double.parseDouble(a.replace("A", "")));
			return "";
		case "OUTP":
			output = a.equals("ON");
			return "";
		case "PROG:LEV":
		case "CAL:LEV":
			level = Integer.parseInt(a.substring(1));
			return "";
		case "PROG:STEP":
			String[] f = a.split(",");
			steps[level] = Math.round(Double.parseDouble(f[0].replace("V", "")) * 1000) + ","
					+ Math.round(Double.parseDouble(f[1].replace("A", "")) * 1000) + "," + f[2].replace("S", "");
			return "";
		case "PROG:STEP?":
			return steps[level];
		case "PROG:START":
			set(Integer.parseInt(steps[Integer.parseInt(a.split(",")[0])].split(",")[0]) / 1000.0,
					Integer.parseInt(steps[Integer.parseInt(a.split(",")[0])].split(",")[1]) / 1000.0);
			output = true;
			return "";
		case "CAL:VOLT:NUM?":
		case "CAL:CURR:NUM?":
			return "4";
		case "SYST:REM":
		case "SYST:LOC":
		case "PROG":
		case "PROG:SAV":
		case "PROG:STOP":
		case "CAL":
		case "CAL:VOLT":
		case "CAL:CURR":
		case "CAL:SAV":
		case "CAL:INI":
			return "";
		}
		return c.startsWith("SOVP") || c.startsWith("SOCP") || c.startsWith("RUNM") || c.startsWith("PROM") ? "" : null;
	}

	public static void main(String[] args) throws Exception {
		PowerSupplyStub ps = new PowerSupplyStub(args[0]);
		System.err.println("Stand-in power supply " + ps.model + " (not a device)");
		boolean network = false;
		for (int i = 1; i < args.length; i++) {
			ps.log |= args[i].equals("--log");
			if (args[i].equals("--tcp") || args[i].equals("--udp")) {
				int port = Integer.parseInt(args[++i]);
				network = true;
				if (args[i - 1].equals("--tcp"))
					new Thread(() -> ps.tcp(port)).start();
				else
					new Thread(() -> ps.udp(port)).start();
			}
		}
		if (!network)
			ps.serial(System.in, System.out);
	}

	/** TCP: one command a connection, without terminator; a reply only to a query. */
	void tcp(int port) {
		try (ServerSocket server = new ServerSocket(port)) {
			while (true) {
				try (Socket s = server.accept()) {
					byte[] buf = new byte[1000];
					int len = s.getInputStream().read(buf);
					if (len <= 0)
						continue;
					String cmd = new String(buf, 0, len).trim();
					String reply;
					synchronized (this) {
						reply = handle(cmd);
					}
					if (reply != null && cmd.endsWith("?"))
						s.getOutputStream().write(reply.getBytes());
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** UDP: one datagram each way. */
	void udp(int port) {
		try (DatagramSocket socket = new DatagramSocket(port)) {
			byte[] buf = new byte[1000];
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				socket.receive(p);
				String reply;
				synchronized (this) {
					reply = handle(new String(p.getData(), 0, p.getLength()).trim());
				}
				if (reply != null) {
					byte[] out = reply.getBytes();
					socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Serial: CR-ended commands; after UPFW binary frames until the line is quiet. */
	void serial(InputStream in, OutputStream out) throws Exception {
		BlockingQueue<Integer> bytes = new LinkedBlockingQueue<Integer>();
		Thread reader = new Thread(() -> {
			try {
				for (int b; (b = in.read()) >= 0;)
					bytes.put(b);
				bytes.put(-1);
			} catch (Exception e) {
			}
		});
		reader.start();
		StringBuilder line = new StringBuilder();
		while (true) {
			if (firmware) {
				Integer hi = bytes.poll(3, TimeUnit.SECONDS);
				if (hi == null) {
					firmware = false;
					continue;
				}
				int len = (hi << 8) | bytes.take();
				for (int i = 0; i < len; i++)
					bytes.take();
				out.write(0x11);
				out.flush();
				continue;
			}
			int b = bytes.take();
			if (b < 0)
				System.exit(0);
			if (b == '\n')
				continue;
			if (b != '\r') {
				line.append((char) b);
				continue;
			}
			String reply = handle(line.toString().trim());
			line.setLength(0);
			if (reply != null) {
				out.write(reply.getBytes());
				out.flush();
			}
		}
	}
}
