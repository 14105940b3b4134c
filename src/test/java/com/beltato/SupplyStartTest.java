package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the serial ports are probed with GETD and the model sets title, tabs and limits. */
public class SupplyStartTest {

	@Test
	public void detectsTheModelOnTheSerialPort() throws Exception {
		try (StandIn supply = StandIn.serial("HCS-3204")) {
			FrmPSCS frm = supply.open();
			supply.waitConnected();
			assertTrue(supply.heard("GETD"));
			assertEquals("HCS-3204", FrmPSCS.ps.getModel());
			assertEquals("Rating: 60V 5A", frm.getTitle());
			assertTrue(FrmPSCS.panTab.indexOfTab("Internal Preset Memory") >= 0);
			assertTrue(FrmPSCS.panTab.indexOfTab("Calibration") >= 0);
			assertEquals(-1, FrmPSCS.panTab.indexOfTab("Wave Form Generator"));
			assertEquals(" MaxV: 60.0V ", FrmPSCS.cpts.labStbMaxV.getText());
			assertEquals(600, FrmPSCS.cpts.sliVolt.getMaximum());
		}
	}
}
