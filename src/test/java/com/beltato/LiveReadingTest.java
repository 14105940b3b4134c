/*
 * Checks that the display follows an SDP-3660 over TCP: the title shows its rating, a set 12.5 V
 * and 1.5 A reach PanLCD as CV with output on, and turning output off brings the reading to 0.
 * After the supply is closed, a bare socket on the same port answers the status query in milli
 * units with the CC bit, and once that socket is closed the display must show no reading.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** Job 2: Runner polls the supply and the display shows voltage, current and CC/CV. */
public class LiveReadingTest {

	@Test
	public void displayFollowsTheSupply() throws Exception {
		try (StandIn supply = StandIn.network("SDP-3660", "tcp")) {
			FrmPSCS frm = supply.openEthernet("SDP-3660");
			assertEquals("Rating: 60V 6A", frm.getTitle());
			assertTrue(FrmPSCS.panTab.indexOfTab("Internal Timed Program") >= 0);

			supply.ask("VOLT 12.5V");
			supply.ask("CURR 1.5A");
			supply.ask("OUTP ON");
			PanLCD lcd = PanLCD.getInstance();
			StandIn.waitFor(() -> lcd.getData() != null && lcd.getData().getVolt() == 12.5f, 10000);
			assertEquals(1.5f, lcd.getData().getCurr(), 0.001);
			assertEquals(CCCV.CV, lcd.getData().getCccv());
			assertTrue(FrmPSCS.ps.getOutput());

			supply.ask("OUTP OFF");
			StandIn.waitFor(() -> lcd.getData().getVolt() == 0, 10000);
			assertEquals(false, FrmPSCS.ps.getOutput());

			// A status in milli units with the CC bit: 12 V, 1.5 A, CC, output on.
			supply.close();
			supply.process.waitFor();
			// The port freed by the closed supply is reused so the program keeps the same address;
			// only the exact text "STAT:SYS?" gets an answer.
			try (ServerSocket peer = new ServerSocket(supply.port)) {
				new Thread(() -> {
					try {
						while (true) {
							try (Socket s = peer.accept()) {
								byte[] buf = new byte[100];
								// read returns -1 at end of stream, and Math.max(0, ...) turns
								// that into an empty string instead of a negative length.
								if (new String(buf, 0, Math.max(0, s.getInputStream().read(buf))).equals("STAT:SYS?"))
									s.getOutputStream().write("12000mV,1500mA,0".getBytes());
							}
						}
					} catch (IOException e) {
					}
				}).start();
				// "12000mV,1500mA,0" must read as 12 V, 1.5 A, CC, with output on.
				StandIn.waitFor(() -> lcd.getData() != null && lcd.getData().getCccv() == CCCV.CC, 10000);
				assertEquals(12f, lcd.getData().getVolt(), 0.001);
				assertEquals(1.5f, lcd.getData().getCurr(), 0.001);
				assertTrue(FrmPSCS.ps.getOutput());
			}
			// No supply on the port: no reading.
			StandIn.waitFor(() -> lcd.getData() == null, 10000);
		}
	}
}
