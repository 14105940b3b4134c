/*
 * Holds one Ethernet terminal's id, description, remote IP and remote port, fixed by the
 * constructor and read back only through getters; there are no setters, so changing a terminal
 * means building a new instance.
 */
package com.beltato.ethernet;

/**
 * One Ethernet terminal: id, description, remote IP and remote port.
 */
public class BenTerminal {

	private int id;
	private String description;
	private String remoteIP;
	private int remotePort;

	public BenTerminal(int id, String description, String remoteIP, int remotePort) {
		this.id = id;
		this.description = description;
		this.remoteIP = remoteIP;
		this.remotePort = remotePort;
	}

	public int getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public int getRemotePort() {
		return remotePort;
	}
}
