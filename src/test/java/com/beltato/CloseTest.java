package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 14: closing the window gives the front panel back, closes the port and ends the program. */
public class CloseTest {

	/** Runs in a process of its own: joins the stand-in, then closes the window as a user does. */
	public static void main(String[] args) throws Exception {
		StandIn supply = new StandIn();
		supply.transport = "tcp";
		supply.port = Integer.parseInt(args[0]);
		FrmPSCS frm = supply.openEthernet("SDP-3660");
		EventQueue.invokeAndWait(() -> frm.dispatchEvent(new WindowEvent(frm, WindowEvent.WINDOW_CLOSING)));
		Thread.sleep(10000);
		System.exit(3);
	}

	@Test
	public void closingUnlocksTheFrontPanelAndExits() throws Exception {
		try (StandIn supply = StandIn.network("SDP-3660", "tcp")) {
			Process program = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), CloseTest.class.getName(), "" + supply.port).inheritIO().start();
			assertTrue(program.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, program.exitValue());
			// Locked when it joined, given back when it closed.
			assertTrue(supply.heard.indexOf("< SYST:LOC") >= 0);
			assertTrue(supply.heard.lastIndexOf("< SYST:REM") > supply.heard.lastIndexOf("< SYST:LOC"));
		}
	}
}
