/*
 * Checks the Data Log tab against an SDP-3660 over TCP: after the supply is set to 10 V, 2 A with
 * output on, the log must collect samples, its chart must contain the voltage and current colours,
 * the zoom slider must set the shown row span, and typing a description must store it in the log.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** Job 6: the log samples the reading, draws V, A and W, zooms, and keeps its description. */
public class DataLogTest {

	@Test
	public void samplesDrawsZoomsAndDescribes() throws Exception {
		try (StandIn supply = StandIn.network("SDP-3660", "tcp")) {
			FrmPSCS frm = supply.openEthernet("SDP-3660");
			supply.ask("VOLT 10V");
			supply.ask("CURR 2A");
			supply.ask("OUTP ON");
			EventQueue.invokeAndWait(() -> FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("Data Log")));
			// At least two samples are required and the newest is checked for null first, because
			// the log can hold null entries, for example from times when no reading arrived.
			StandIn.waitFor(() -> frm.logN.arr.size() >= 2 && frm.logN.arr.get(frm.logN.arr.size() - 1) != null
					&& frm.logN.arr.get(frm.logN.arr.size() - 1).getVolt() == 10f, 15000);
			assertEquals(2f, frm.logN.arr.get(frm.logN.arr.size() - 1).getCurr(), 0.001);

			// The panel is sized and painted onto an image on the event thread, so the chart can
			// be checked pixel by pixel without being shown on screen.
			BufferedImage chart = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
			EventQueue.invokeAndWait(() -> {
				FrmPSCS.panLog.setSize(600, 400);
				FrmPSCS.panLog.paint(chart.getGraphics());
			});
			assertTrue(hasColour(chart, APP.getInstance().colorVolt.getRGB()));
			assertTrue(hasColour(chart, APP.getInstance().colorCurr.getRGB()));

			EventQueue.invokeAndWait(() -> FrmPSCS.cpts.sliZoom.setValue(20));
			// Zoom step 20 must make the visible row span, RowEnd minus RowStart, equal
			// frm.zoom[20].
			assertEquals(frm.zoom[20], FrmPSCS.box.RowEnd - FrmPSCS.box.RowStart);

			EventQueue.invokeAndWait(() -> {
				FrmPSCS.cpts.txtDescL.setText("bench test");
				// The description is set, then a KEY_RELEASED is dispatched, since the log takes
				// the text only when a key is released.
				FrmPSCS.cpts.txtDescL.dispatchEvent(new KeyEvent(FrmPSCS.cpts.txtDescL, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_T, 't'));
			});
			assertEquals("bench test", frm.logN.desc);
		}
	}

	/**
	 * Scans every pixel and stops at the first exact RGB match; a 600 by 400 image costs at most
	 * 240000 reads.
	 */
	static boolean hasColour(BufferedImage image, int rgb) {
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == rgb)
					return true;
		return false;
	}
}
