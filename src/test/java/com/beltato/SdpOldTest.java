package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import org.junit.Test;

/** The probe's second branch: no answer to GMOD, the rating from GMAX00 names an SDP-2405. */
public class SdpOldTest {

	@Test
	public void detectedByItsRatingAndSet() throws Exception {
		try (StandIn supply = StandIn.serial("SDP-2405")) {
			supply.open();
			supply.waitConnected();
			assertTrue(supply.heard("GMOD"));
			assertEquals("2405", FrmPSCS.ps.getModel());
			assertEquals(" MaxV: 40.0V ", FrmPSCS.cpts.labStbMaxV.getText());
			assertTrue(FrmPSCS.panTab.indexOfTab("Internal Preset Memory") >= 0);

			EventQueue.invokeAndWait(() -> {
				FrmPSCS.cpts.sliVolt.setValue(125);
				FrmPSCS.cpts.sliCurr.setValue(150);
				FrmPSCS.cpts.rbtOn.setSelected(true);
				FrmPSCS.cpts.butSetVCO.doClick();
			});
			supply.waitHeard("SOUT000");
			PanLCD lcd = PanLCD.getInstance();
			StandIn.waitFor(() -> lcd.getData() != null && lcd.getData().getVolt() == 12.5f, 10000);
			assertEquals(1.5f, lcd.getData().getCurr(), 0.001);
		}
	}
}
