package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		}
	}
}
