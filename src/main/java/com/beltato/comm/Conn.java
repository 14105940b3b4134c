/*
 * Owns the single device link, which sends text commands over a serial port, a fresh TCP socket
 * per command, or UDP datagrams, and returns the reply text. setConnectionType chooses the
 * transport and setCommPort opens the serial port; until then futComm has nothing to write to.
 * futComm picks the transport from enmConnType, sends the command, collects the reply with
 * readCOM, readTCP or readUDP, and strips the echoed command. The stream fields are shared mutable
 * state swapped by those setters. getModel layers several probe commands on futComm to name the
 * attached device.
 */
package com.beltato.comm;

import com.beltato.APP;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;

public class Conn {

	private Enumeration<?> portList;
	private CommPortIdentifier portId;
	private SerialPort serialPort;
	private InputStream inputStream;
	/**
	 * The COM copies keep the serial streams, so setConnectionType can restore them after a
	 * network link was in use.
	 */
	private InputStream inputStreamCOM;
	private InputStream inputStreamTCP;
	private OutputStream outputStream;
	private OutputStream outputStreamCOM;
	private OutputStream outputStreamTCP;
	private boolean use = false;
	private String commPort = "";
	/**
	 * Filled by the constructor with the names of the serial ports found.
	 */
	private ArrayList<String> Portlist = new ArrayList<String>();

	private EnmConnType enmConnType = EnmConnType.COM;
	DatagramSocket clientUDP = null;
	private String remoteIP;
	private Integer remotePort;

	private static Conn instance = null;

	/**
	 * Lazily creates the shared instance; the synchronized recheck stops two threads from each
	 * building one.
	 */
	public static Conn getInstance() {
		if (instance == null) {
			synchronized (Conn.class) {
				if (instance == null)
					instance = new Conn();
			}
		}
		return instance;
	}

	private Conn() {
		if (Portlist.size() == 0)
			refreshCommPortList();
	}

	private void refreshCommPortList() {
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				Portlist.add(portId.getName());
			}
		}
	}

	public void close() {
		try {
			if (enmConnType == EnmConnType.COM)
				serialPort.close();
			else
				clientUDP.close();
		} catch (Exception e) {
		}
	}

	public String getCommPort() {
		return commPort;
	}

	public EnmConnType getConnectionType() {
		return this.enmConnType;
	}

	APP app = APP.getInstance();

	/**
	 * Clears app.isRunerAutoAccess and then switches the transport. COM reuses the saved serial
	 * streams. TCP stores the address for its per-command sockets. UDP also opens a socket whose
	 * receive waits at most 400 ms.
	 */
	public void setConnectionType(EnmConnType connType, String remoteIP, Integer remotePort) {
		app.isRunerAutoAccess = false;
		// The socket of an earlier UDP connection is not used again.
		if (clientUDP != null)
			clientUDP.close();
		this.enmConnType = connType;
		if (connType == EnmConnType.COM) {
			outputStream = outputStreamCOM;
			inputStream = inputStreamCOM;
		} else if (connType == EnmConnType.TCP) {
			this.remoteIP = remoteIP;
			this.remotePort = remotePort;
		} else if (connType == EnmConnType.UDP) {
			this.remoteIP = remoteIP;
			this.remotePort = remotePort;
			try {
				clientUDP = new DatagramSocket();
				clientUDP.setSoTimeout(400);
			} catch (SocketException e) {
			}
		}
	}

	public ArrayList<String> getListPort() {
		return Portlist;
	}

	public String getModel() {
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
		}
		String readStr = null;
		// Network devices are asked SYST:PN?, and "OK" is appended so that callers can test every
		// model string the same way.
		if (this.enmConnType == EnmConnType.TCP) {
			readStr = futComm("SYST:PN?");
			if (readStr != null && readStr.length() > 0 && !readStr.endsWith("OK"))
				readStr = readStr + "OK";
		} else {
			readStr = futComm("GMOD");
			if (readStr == null || readStr.length() == 0) {
				// Older models without GMOD are identified by their maximum ratings
				readStr = futComm("GMAX00");
				if (readStr.equals("200100OK"))
					readStr = "2210OK";
				else if (readStr.equals("400500OK"))
					readStr = "2405OK";
				else if (readStr.equals("600340OK"))
					readStr = "2603OK";
			}
			// Each later probe runs only if every earlier one returned nothing. A GCHA reply
			// containing "OK" maps to "8080OK", and then SYST:PN? is tried as on TCP.
			if (readStr == null || readStr.length() == 0) {
				readStr = futComm("GCHA");
				if (readStr != null && readStr.indexOf("OK") > 0)
					readStr = "8080OK";
			}
			if (readStr == null || readStr.length() == 0) {
				readStr = futComm("SYST:PN?");
				if (readStr != null && readStr.length() > 0 && !readStr.endsWith("OK"))
					readStr = readStr + "OK";
			}
		}
		return readStr;
	}

	/**
	 * Ignored for network links. Otherwise it closes the current port, then opens the named serial
	 * port with a 2000 ms wait, RTS low and 9600 baud 8N1. A port that is in use skips to the next
	 * identifier.
	 */
	public void setCommPort(String port) {
		if (this.enmConnType == EnmConnType.TCP || this.enmConnType == EnmConnType.UDP)
			return;
		close();
		commPort = port;
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				if (portId.getName().equals(commPort)) {
					if (!use) {
						try {
							serialPort = (SerialPort) portId.open("ReadCommApp", 2000);
							serialPort.setRTS(false);
						} catch (PortInUseException e) {
							continue;
						}
					}
					try {
						outputStream = serialPort.getOutputStream();
					} catch (IOException e) {
					}
					try {
						serialPort.notifyOnOutputEmpty(true);
					} catch (Exception e) {
					}
					try {
						serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
								SerialPort.PARITY_NONE);
					} catch (UnsupportedCommOperationException e) {
					}
					break;
				}
			}
		}
		// The streams are saved as the COM copies, and data notifications enabled, only when a
		// port object exists.
		try {
			if (serialPort != null) {
				inputStream = serialPort.getInputStream();
				outputStreamCOM = outputStream;
				inputStreamCOM = inputStream;
				serialPort.notifyOnDataAvailable(true);
			}
		} catch (IOException e) {
		}
	}

	public void setCommPortSpeed(int speed) {
		try {
			serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
		} catch (UnsupportedCommOperationException | NullPointerException e) {
			// With no serial port open (Ethernet only) there is no speed to set.
		}
	}

	public String futComm(String str) {
		String readStr = "";
		// In firmware update mode nothing is sent and "" is returned.
		if (app.isUpdateFirmwareMode())
			return "";
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		if (this.enmConnType == EnmConnType.UDP) {
			// UDP and serial commands end with a carriage return, while TCP commands are sent as
			// they are.
			byte[] sendBuf = (str + "\r").getBytes();
			try {
				DatagramPacket sendPacket = new DatagramPacket(sendBuf, sendBuf.length, InetAddress.getByName(remoteIP),
						remotePort);
				try {
					clientUDP.send(sendPacket);
				} catch (IOException e) {
				}
			} catch (UnknownHostException e) {
			}
			readStr = readUDP(str);
		} else if (this.enmConnType == EnmConnType.TCP) {
			Socket client = null;
			boolean isConn = false;
			// A new connection is opened per command; three tries 100 ms apart, then the reply
			// is ""
			for (int i = 0; !isConn && i < 3; i++) {
				if (i > 0) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
				try {
					client = new Socket(remoteIP, remotePort);
					client.setSoTimeout(500);
					outputStreamTCP = client.getOutputStream();
					inputStreamTCP = client.getInputStream();
					// isConn becomes true once the streams exist, so a later write failure does
					// not cause another try.
					isConn = true;
					byte[] sendBuf = str.getBytes();
					try {
						outputStreamTCP.write(sendBuf);
					} catch (IOException e) {
						client.close();
					}
					// Only queries ending in "?" wait for a reply; any other TCP command returns
					// "".
					if (str.endsWith("?"))
						readStr = readTCP(str);
				} catch (Exception e) {
					try {
						if (outputStreamTCP != null)
							outputStreamTCP.close();
						if (inputStreamTCP != null)
							inputStreamTCP.close();
						if (client != null)
							client.close();
					} catch (IOException e1) {
					}
				}
			}
			try {
				if (outputStreamTCP != null)
					outputStreamTCP.close();
				if (inputStreamTCP != null)
					inputStreamTCP.close();
				if (client != null)
					client.close();
			} catch (IOException e) {
			}
		} else {
			byte[] sendBuf = (str + "\r").getBytes();
			// With no serial stream set, the command is dropped and "" is returned.
			if (outputStream == null)
				return "";
			try {
				outputStream.write(sendBuf);
			} catch (IOException e) {
				serialPort.close();
			}
			readStr = readCOM(str);
		}
		// Strip the echoed command from the reply
		if (readStr.startsWith(str))
			return readStr.substring(str.length());
		else
			return readStr;
	}

	/**
	 * Factory mode only; otherwise it returns 0. It sends raw bytes, then waits up to 2000 ms for
	 * data, restarting the wait on each arrival. It returns the sum of the received bytes as
	 * signed values, and the loop stops once that sum is non-zero; for example, a single 0x06 byte
	 * gives 6.
	 */
	public int futCommUpdateMode(byte[] bs) {
		if (!this.app.isFactoryMode())
			return 0;
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
		}
		try {
			outputStream.write(bs);
		} catch (IOException e) {
			serialPort.close();
		}
		int numBytes;
		int intRead = 0;
		byte[] readBuffer = new byte[100];
		long t = new Date().getTime();
		long timeout = 2000;
		try {
			while (((new Date()).getTime() - t < timeout) && (intRead == 0)) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
				if (this.inputStream.available() != 0) {
					t = new Date().getTime();
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
					}
					numBytes = inputStream.read(readBuffer);
					for (int i = 0; i < numBytes; i++) {
						intRead += readBuffer[i];
					}
				}
			}
		} catch (IOException e) {
		}
		return intRead;
	}

	/**
	 * Polls every 2 ms within a 400 ms window (1000 ms during calibration), timed from the start
	 * and not reset by arriving data. Each byte is taken as one character, and only lines closed
	 * by a carriage return (13) reach readStr, so a trailing partial line is dropped. It returns
	 * as soon as "OK" appears, or during calibration also "VOL?", "CUR?" or "DONE".
	 */
	private String readCOM(String command) {
		String readStr = "";
		byte[] readBuffer = new byte[1000];
		long timeStart = System.currentTimeMillis();
		int timeOut = app.isCalibration ? 1000 : 400;
		try {
			int numBytes;
			String lineStr = "";
			while (System.currentTimeMillis() - timeStart < timeOut) {
				try {
					Thread.sleep(2);
				} catch (InterruptedException e) {
				}
				if (this.inputStream.available() != 0) {
					try {
						Thread.sleep(2);
					} catch (InterruptedException e) {
					}
					numBytes = inputStream.read(readBuffer);
					for (int i = 0; i < numBytes; i++) {
						lineStr += (char) readBuffer[i];
						if (readBuffer[i] == 13) {
							lineStr = lineStr.replace("\r", "");
							readStr += lineStr;
							lineStr = "";
						}
					}
					if (app.isCalibration) {
						if (readStr.indexOf("OK") >= 0 || readStr.indexOf("VOL?") >= 0 || readStr.indexOf("CUR?") >= 0
								|| readStr.indexOf("DONE") >= 0) {
							return readStr;
						}
					} else {
						if (readStr.indexOf("OK") >= 0) {
							return readStr;
						}
					}
				}
			}
		} catch (IOException e) {
		}
		return readStr;
	}

	/**
	 * Makes a single read 2 ms after the send, which blocks up to the 500 ms socket timeout and
	 * keeps only the first chunk, with carriage returns removed. A timeout yields "".
	 */
	private String readTCP(String command) {
		int numBytes;
		String readStr = "";
		byte[] readBuffer = new byte[1000];
		try {
			String lineStr;
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
			numBytes = inputStreamTCP.read(readBuffer);
			if (numBytes > 0) {
				lineStr = new String(readBuffer, 0, numBytes);
				readStr += lineStr;
			}

		} catch (IOException e) {
		}
		readStr = readStr.replace("\r", "");
		return readStr;
	}

	/**
	 * Sleeps 120 ms before each receive, and each receive blocks up to the 400 ms socket timeout.
	 * A timeout is an IOException, which ends the loop with whatever was gathered. Datagrams
	 * longer than 100 bytes are cut to the buffer size, and the loop stops early once "OK" has
	 * arrived.
	 */
	private String readUDP(String command) {
		String readStr = "";
		byte[] readBuffer = new byte[100];
		long timeStart = System.currentTimeMillis();
		int timeOut = 400;
		String lineStr = "";
		try {
			while (System.currentTimeMillis() - timeStart < timeOut) {
				try {
					Thread.sleep(120);
				} catch (InterruptedException e) {
				}
				DatagramPacket recvPacket = new DatagramPacket(readBuffer, readBuffer.length);
				clientUDP.receive(recvPacket);
				lineStr = new String(recvPacket.getData(), 0, recvPacket.getLength());
				if (lineStr.length() > 0) {
					readStr += lineStr;
					lineStr = "";
				}
				if (readStr.indexOf("OK") >= 0) {
					break;
				}
			}
		} catch (IOException e) {
		}
		readStr = readStr.replace("\r", "");
		return readStr;
	}

}
