/*
 * Walks through the Setting tab with two supplies: an SDP-3660 on TCP is joined, then an SSP-8080
 * on UDP, which has no Internal Timed Program tab and a 16 V 5 A rating. It then checks the
 * Ethernet panel following the model choice, limits and sampling time sent after confirming,
 * Default restoring sampling 3 and the full voltage limit, and the language choice relabelling the
 * panel. Finally it unchecks Ethernet and applies, which must go back to serial with an empty
 * rating.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltato.comm.EnmConnType;

import java.awt.EventQueue;

import javax.swing.JDialog;

import org.junit.Test;

/** Job 9: model, Ethernet Apply (SDP-3660, then SSP-8080 without its ITP tab) and back to serial, limits, sampling time, Default and language. */
public class SettingTest {

	@Test
	public void settingTab() throws Exception {
		// Both supplies stay open together so the frame opened by the first can be moved to the
		// second.
		try (StandIn sdp = StandIn.network("SDP-3660", "tcp"); StandIn supply = StandIn.network("SSP-8080", "udp")) {
			sdp.openEthernet("SDP-3660");
			assertTrue(FrmPSCS.panTab.indexOfTab("Internal Timed Program") >= 0);
			FrmPSCS frm = supply.useEthernet(sdp.frm, "SSP-8080");
			assertEquals(-1, FrmPSCS.panTab.indexOfTab("Internal Timed Program"));
			assertEquals("Rating: 16V 5A", frm.getTitle());
			assertEquals(EnmConnType.UDP, frm.conn.getConnectionType());

			// Choosing SDP-3660 must show the Ethernet panel with port 8888; HCS-3204 must hide
			// it.
			EventQueue.invokeAndWait(() -> frm.cmbModel.setSelectedItem("SDP-3660"));
			assertEquals("8888", frm.panEthernet.txtRemotePort.getText());
			assertTrue(frm.panEthernet.isVisible());
			EventQueue.invokeAndWait(() -> frm.cmbModel.setSelectedItem("HCS-3204"));
			assertFalse(frm.panEthernet.isVisible());

			// UVL 1200 and UCL 2500 must reach the supply as SOVP1200 and SOCP2500 and read back
			// as 12 V and 2.5 A.
			EventQueue.invokeAndWait(() -> {
				FrmPSCS.cpts.sliUVL.setValue(1200);
				FrmPSCS.cpts.sliUCL.setValue(2500);
				FrmPSCS.cpts.sliSampling.setValue(1);
			});
			// invokeLater because OK opens a confirmation that may hold the event thread until it
			// is answered.
			EventQueue.invokeLater(() -> FrmPSCS.cpts.butSetOK.doClick());
			JDialog ask = StandIn.dialog();
			assertTrue(StandIn.message(ask).contains("Will erase existing sampled data"));
			StandIn.press(ask, "Yes");
			StandIn.waitFor(() -> APP.getInstance().getSampling() == 1, 5000);
			supply.waitHeard("SOVP1200");
			supply.waitHeard("SOCP2500");
			StandIn.waitFor(() -> FrmPSCS.ps.getUwl().getVolt() == 12f, 5000);
			assertEquals(2.5f, FrmPSCS.ps.getUwl().getCurr(), 0.001);

			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.butSetDefault.doClick());
			assertEquals(3, FrmPSCS.cpts.sliSampling.getValue());
			assertEquals(FrmPSCS.cpts.sliUVL.getMaximum(), FrmPSCS.cpts.sliUVL.getValue());

			EventQueue.invokeAndWait(() -> {
				// "?" is written first, so "Voltage:" afterwards can come only from the language
				// choice relabelling the panel.
				FrmPSCS.cpts.labSetVolt.setText("?");
				frm.cmbLanguage.setSelectedItem("English");
			});
			assertEquals("Voltage:", FrmPSCS.cpts.labSetVolt.getText());

			// Unchecking Ethernet and applying must switch to COM, clear the rating in the title
			// and enable the port selector.
			EventQueue.invokeAndWait(() -> {
				frm.panEthernet.chkUseEthernet.setSelected(false);
				frm.panEthernet.butApply.doClick();
			});
			assertEquals(EnmConnType.COM, frm.conn.getConnectionType());
			assertEquals("Rating: ", frm.getTitle());
			assertTrue(frm.cmbCommPort.isEnabled());
		}
	}
}
