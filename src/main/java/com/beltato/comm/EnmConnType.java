/*
 * Transport chosen in Conn: serial port, TCP socket or UDP datagrams.
 */
package com.beltato.comm;

public enum EnmConnType {
	COM, TCP, UDP;
}
