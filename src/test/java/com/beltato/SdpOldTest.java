/*
 * Checks an SDP-2405 on serial: it does not answer GMOD, yet it is detected as 2405 with a 40 V
 * maximum and the preset tab. Set then turns the output on with 12.5 V and 1.5 A, and a preset
 * voltage cell opened after a current cell must bring the slider to the voltage range.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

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
				// Slider values 125 and 150 become 12.5 V and 1.5 A, which is what the display
				// must then show.
				FrmPSCS.cpts.sliVolt.setValue(125);
				FrmPSCS.cpts.sliCurr.setValue(150);
				FrmPSCS.cpts.rbtOn.setSelected(true);
				FrmPSCS.cpts.butSetVCO.doClick();
			});
			supply.waitHeard("SOUT000");
			PanLCD lcd = PanLCD.getInstance();
			StandIn.waitFor(() -> lcd.getData() != null && lcd.getData().getVolt() == 12.5f, 10000);
			assertEquals(1.5f, lcd.getData().getCurr(), 0.001);

			// A preset voltage cell opened after a current cell: the slider takes the voltage range first.
			FrmPSCS frm = supply.frm;
			EventQueue.invokeAndWait(() -> {
				FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("Internal Preset Memory"));
				frm.tableIPM_dtm.setValueAt("24.0", 0, 1);
				frm.tableIPM_dtm.setValueAt("2.00", 0, 2);
			});
			// The current cell 2.00 A must show as 200, and the voltage cell 24.0 V opened next as
			// 2400; a slider left in the current range would not reach 2400.
			doubleClick(frm, 0, 2);
			assertEquals(200, frm.sliCell.getValue());
			doubleClick(frm, 0, 1);
			assertEquals(2400, frm.sliCell.getValue());
		}
	}

	static void doubleClick(FrmPSCS frm, int row, int col) throws Exception {
		EventQueue.invokeAndWait(() -> {
			FrmPSCS.tableIPM.changeSelection(row, col, false, false);
			MouseEvent e = new MouseEvent(FrmPSCS.tableIPM, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
			for (MouseListener l : FrmPSCS.tableIPM.getMouseListeners())
				l.mouseClicked(e);
			// The popup is hidden after each double-click so the next one opens it afresh for its
			// own cell.
			frm.pop.setVisible(false);
		});
	}
}
