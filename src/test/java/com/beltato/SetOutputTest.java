/*
 * Checks the left panel on an SSP-8160 over serial, which reports a 160 W maximum: 12 V, 2 A with
 * output on must be applied, a setting over the power limit must be refused with a dialog and
 * leave the reading at 12 V, and output off must bring the reading to 0 while keeping the new 5 V
 * setting.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;

import javax.swing.JDialog;

import org.junit.Test;

/** Job 3: the left panel sets voltage, current and output; power over the limit is refused. */
public class SetOutputTest {

	/**
	 * Sets both sliders and the output button, then clicks Set, all on the event thread.
	 */
	void set(int volt, int curr, boolean on) throws Exception {
		EventQueue.invokeAndWait(() -> {
			FrmPSCS.cpts.sliVolt.setValue(volt);
			FrmPSCS.cpts.sliCurr.setValue(curr);
			(on ? FrmPSCS.cpts.rbtOn : FrmPSCS.cpts.rbtOff).setSelected(true);
			FrmPSCS.cpts.butSetVCO.doClick();
		});
	}

	@Test
	public void setsAndRefusesPowerOverTheLimit() throws Exception {
		try (StandIn supply = StandIn.serial("SSP-8160")) {
			supply.open();
			supply.waitConnected();
			assertEquals(160f, FrmPSCS.ps.getMaxPower(), 0);
			PanLCD lcd = PanLCD.getInstance();

			set(1200, 200, true);
			// Slider values 1200 and 200 are 12 V and 2 A, so the sliders count hundredths.
			StandIn.waitFor(() -> lcd.getData() != null && lcd.getData().getVolt() == 12f, 10000);
			assertEquals(2f, lcd.getData().getCurr(), 0.001);
			assertTrue(FrmPSCS.ps.getOutput());

			set(4000, 1000, true);
			// 40 V times 10 A is 400 W, above the 160 W limit, so a refusal dialog must appear and
			// the reading must stay at 12 V.
			JDialog dialog = StandIn.dialog();
			assertEquals("Power greater than 160W, the setting is invalid", StandIn.message(dialog));
			StandIn.press(dialog, "OK");
			Thread.sleep(1500);
			assertEquals(12f, lcd.getData().getVolt(), 0.001);

			set(500, 100, false);
			// With output off the reading drops to 0, while the stored setting must still be the 5
			// V just sent.
			StandIn.waitFor(() -> !FrmPSCS.ps.getOutput() && lcd.getData().getVolt() == 0, 10000);
			assertEquals(5f, FrmPSCS.ps.getSetting().getVolt(), 0.001);
		}
	}
}
