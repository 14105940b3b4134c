/*
 * Checks the Internal Preset Memory tab on an HCS-3204 over serial: three presets are typed, the
 * second is chosen and Set sends all three and recalls it, Clear empties the table, and Read From
 * PS fills it back from the supply.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;

import org.junit.Test;

/** Job 5: presets are written with Set, the chosen one is recalled, and Read From PS reads them back. */
public class PresetMemoryTest {

	@Test
	public void setClearAndReadBack() throws Exception {
		try (StandIn supply = StandIn.serial("HCS-3204")) {
			FrmPSCS frm = supply.open();
			supply.waitConnected();
			EventQueue.invokeAndWait(() -> {
				FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("Internal Preset Memory"));
				frm.tableIPM_dtm.setValueAt("5.0", 0, 1);
				frm.tableIPM_dtm.setValueAt("1.00", 0, 2);
				frm.tableIPM_dtm.setValueAt("12.0", 1, 1);
				frm.tableIPM_dtm.setValueAt("2.00", 1, 2);
				frm.tableIPM_dtm.setValueAt("24.0", 2, 1);
				frm.tableIPM_dtm.setValueAt("0.50", 2, 2);
				// Choosing M2 selects the table's second row, so the recall sent is RUNM1 and the
				// setting becomes that row's 12 V.
				FrmPSCS.cpts.rbtSetM2.doClick();
			});
			StandIn.waitFor(() -> FrmPSCS.cpts.butMSet.isEnabled(), 5000);
			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.butMSet.doClick());
			// Each preset is three voltage digits and three current digits in table order: 5.0 V,
			// 1.00 A gives 050100; 12.0 V, 2.00 A gives 120200; 24.0 V, 0.50 A gives 240050.
			supply.waitHeard("PROM050100120200240050");
			supply.waitHeard("RUNM1");
			StandIn.waitFor(() -> FrmPSCS.ps.getSetting().getVolt() == 12f, 5000);

			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.butMClear.doClick());
			assertEquals(0f, frm.tableIPM_dtm.getValueAt(1, 1));

			// The read must restore the values that Clear removed, including 0.5 A in the third
			// row.
			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.butMRead.doClick());
			StandIn.waitFor(() -> Float.valueOf(12f).equals(frm.tableIPM_dtm.getValueAt(1, 1)), 5000);
			assertEquals(2f, frm.tableIPM_dtm.getValueAt(1, 2));
			assertEquals(0.5f, frm.tableIPM_dtm.getValueAt(2, 2));
		}
	}
}
