/*
 * Exercises the External Timed Program tab against an SDP-3660 over TCP: cells are edited through
 * their double-click popups and directly, one cycle runs both steps and ends by itself, putting
 * back the earlier 5 V setting, and a cycle count of 0 keeps running until Stop. It also checks
 * that an unreadable step time cuts the table short, that an empty first step runs nothing, that
 * Clear resets the table and disables Run, and that cycle counts are capped at 999.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.junit.Test;

/** Job 4: steps edited by double-click, run through for the set cycles, stopped and cleared. */
public class ExternalTimedProgramTest {

	FrmPSCS frm;

	void doubleClick(int row, int col) throws Exception {
		EventQueue.invokeAndWait(() -> {
			FrmPSCS.tableETP.changeSelection(row, col, false, false);
			// A MOUSE_CLICKED with click count 2 at (5, 5) is handed straight to each listener,
			// after selecting the cell the listener will act on.
			MouseEvent e = new MouseEvent(FrmPSCS.tableETP, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false);
			for (MouseListener l : FrmPSCS.tableETP.getMouseListeners())
				l.mouseClicked(e);
		});
	}

	@Test
	public void editRunStopAndClear() throws Exception {
		try (StandIn supply = StandIn.network("SDP-3660", "tcp")) {
			frm = supply.openEthernet("SDP-3660");
			EventQueue.invokeAndWait(() -> FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("External Timed Program")));

			doubleClick(0, 1);
			assertTrue(frm.pop.isVisible());
			// Slider value 1000 must become 10 V in the cell, so the slider counts hundredths of a
			// volt.
			EventQueue.invokeAndWait(() -> frm.sliCell.setValue(1000));
			assertEquals(10f, FrmPSCS.tableETP.getValueAt(0, 1));
			doubleClick(0, 3);
			assertTrue(frm.popTime.isVisible());
			EventQueue.invokeAndWait(() -> {
				try {
					frm.sdmHMS.setValue(FrmPSCS.timeFormat.parse("0:00:02"));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				frm.popTime.setVisible(false);
				// With the time popup closed, the table holds step 0 at 10 V, 1 A for 2 s and step
				// 1 at 6 V, 0.5 A for 1 s, run for one cycle.
				FrmPSCS.tableETP.setValueAt("1.0", 0, 2);
				FrmPSCS.tableETP.setValueAt("6.0", 1, 1);
				FrmPSCS.tableETP.setValueAt("0.5", 1, 2);
				FrmPSCS.tableETP.setValueAt("0:00:01", 1, 3);
				FrmPSCS.cpts.txtCycleE.setText("1");
			});
			assertEquals("0:00:02", FrmPSCS.tableETP.getValueAt(0, 3));

			StandIn.waitFor(() -> FrmPSCS.cpts.butERun.isEnabled(), 10000);
			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.butERun.doClick());
			supply.waitHeard("VOLT 10.0V");
			supply.waitHeard("VOLT 6.0V");
			// One cycle ends by itself and puts back the setting from before the run.
			StandIn.waitFor(() -> !APP.getInstance().isRunETP, 15000);
			assertEquals("Run", FrmPSCS.cpts.butERun.getText());
			// "5000mV" is 5 V, the setting the supply held before the run; ask returns "" on any
			// error, so the wait keeps polling.
			StandIn.waitFor(() -> "5000mV".equals(ask(supply, "VOLT?")), 10000);

			EventQueue.invokeAndWait(() -> {
				// With a cycle count of 0 the run does not end by itself; the button reads Stop
				// until it is clicked again.
				FrmPSCS.cpts.txtCycleE.setText("0");
				FrmPSCS.cpts.butERun.doClick();
			});
			assertEquals("Stop", FrmPSCS.cpts.butERun.getText());
			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.butERun.doClick());
			assertFalse(APP.getInstance().isRunETP);

			// A step time that can't be read ends the table there; with none in the first step there is nothing to run.
			EventQueue.invokeAndWait(() -> {
				FrmPSCS.cpts.txtCycleE.setText("1");
				// "later" cannot be read as a time, so only step 0 is used, and rowsUsed must be
				// 1.
				FrmPSCS.tableETP.setValueAt("later", 1, 3);
				FrmPSCS.cpts.butERun.doClick();
			});
			assertEquals(1, FrmPSCS.runFG1.rowsUsed);
			StandIn.waitFor(() -> !APP.getInstance().isRunETP, 15000);
			// An empty time in the first step leaves nothing to run, so the click must neither
			// start a run nor change the label.
			EventQueue.invokeAndWait(() -> FrmPSCS.tableETP.setValueAt("", 0, 3));
			StandIn.waitFor(() -> FrmPSCS.cpts.butERun.isEnabled(), 5000);
			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.butERun.doClick());
			assertFalse(APP.getInstance().isRunETP);
			assertEquals("Run", FrmPSCS.cpts.butERun.getText());

			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.butEClear.doClick());
			assertEquals("0:00:00", FrmPSCS.tableETP.getValueAt(0, 3));
			assertEquals(0f, FrmPSCS.tableETP.getValueAt(1, 1));
			StandIn.waitFor(() -> !FrmPSCS.cpts.butERun.isEnabled(), 5000);

			// A cycle count over 999 is capped in the field and on the slider.
			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.txtCycleE.setText("1500"));
			// An empty invokeAndWait lets the events queued by setText run first, so the cap to
			// 999 is in place before the asserts.
			EventQueue.invokeAndWait(() -> {});
			assertEquals("999", FrmPSCS.cpts.txtCycleE.getText());
			assertEquals(999, FrmPSCS.cpts.sliCycle.getValue());
		}
	}

	/**
	 * Turns any failure of ask into an empty string so it can be used inside a waitFor condition.
	 */
	static String ask(StandIn supply, String command) {
		try {
			return supply.ask(command);
		} catch (Exception e) {
			return "";
		}
	}
}
