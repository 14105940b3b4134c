/*
 * Checks the Internal Timed Program tab against an SDP-3660 over TCP: a step stored on the supply
 * is read into the table, an edited first step is saved and read back in milli units, the program
 * is started and stopped, and Clear empties the table.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;

import org.junit.Test;

/** Job 11: the program is read from the supply, saved to it, run, stopped and cleared. */
public class InternalTimedProgramTest {

	@Test
	public void readSaveRunStopClear() throws Exception {
		try (StandIn supply = StandIn.network("SDP-3660", "tcp")) {
			supply.openEthernet("SDP-3660");
			PanInternalTimedProgram itp = PanInternalTimedProgram.getInstance();
			// Level P2 on the supply is the table's second row, so the preloaded step appears in
			// row 1, with 90S shown as "0:01:30".
			supply.ask("PROG:LEV P2");
			supply.ask("PROG:STEP 7.5V,1.25A,90S");

			EventQueue.invokeAndWait(() -> {
				FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("Internal Timed Program"));
				itp.butRead.doClick();
			});
			StandIn.waitFor(() -> !APP.getInstance().isReadProgram, 20000);
			assertEquals(7.5f, itp.table.getValueAt(1, 1));
			assertEquals(1.25f, itp.table.getValueAt(1, 2));
			assertEquals("0:01:30", itp.table.getValueAt(1, 3));

			EventQueue.invokeAndWait(() -> {
				itp.table.setValueAt("12.0", 0, 1);
				itp.table.setValueAt("0.5", 0, 2);
				itp.table.setValueAt("0:00:05", 0, 3);
				itp.butSave.doClick();
			});
			StandIn.waitFor(() -> !APP.getInstance().isSaveProgram, 30000);
			// Step 0 is level P1: 12.0 V, 0.5 A and 5 s come back as "12000,500,5", volts and amps
			// in thousandths and time in seconds.
			supply.ask("PROG:LEV P1");
			assertEquals("12000,500,5", supply.ask("PROG:STEP?"));

			EventQueue.invokeAndWait(() -> itp.butRun.doClick());
			// The Run label changes only after the start command has been sent, so the button text
			// is awaited rather than asserted straight away.
			supply.waitHeard("PROG:START 1,20,1");
			StandIn.waitFor(() -> itp.butRun.getText().equals("Stop"), 5000);
			EventQueue.invokeAndWait(() -> itp.butRun.doClick());
			supply.waitHeard("PROG:STOP");
			StandIn.waitFor(() -> itp.butRun.getText().equals("Run"), 5000);

			EventQueue.invokeAndWait(() -> itp.butClear.doClick());
			assertEquals(0f, itp.table.getValueAt(1, 1));
			assertEquals("0:00:00", itp.table.getValueAt(1, 3));
		}
	}
}
