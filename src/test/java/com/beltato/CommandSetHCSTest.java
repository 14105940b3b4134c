package com.beltato;

import static org.junit.Assert.assertEquals;

import com.beltato.comm.CommandSetHCS;
import com.beltato.comm.Conn;
import com.beltato.comm.EnmConnType;

import org.junit.Test;

/** The HCS command set turns the output on with "0" in SEVC, as SOUT0 does. */
public class CommandSetHCSTest {

	@Test
	public void setVoltageCurrentOutputOn() throws Exception {
		try (StandIn supply = StandIn.network("HCS-3204", "udp")) {
			Conn.getInstance().setConnectionType(EnmConnType.UDP, "127.0.0.1", supply.port);
			new CommandSetHCS().setVoltageCurrentOutput(5f, 1f, true);
			assertEquals("0OK", supply.ask("GOUT"));
		}
	}
}
