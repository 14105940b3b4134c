package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;

import javax.swing.JDialog;

import org.junit.Test;

/** Job 10: A/B/C settings, transit times, recall, range, Run/Stop, the preview canvas and a long time on SSP-8080. */
public class WaveFormGeneratorTest {

	PanWaveFormGenerator wfg = PanWaveFormGenerator.getInstance();

	void click(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	/** Moves the mouse over the canvas, lets it paint, and clicks there. */
	void clickCanvas(int x, int y) throws Exception {
		// The paint goes to a throwaway image of the canvas's size, so it runs whether or not the
		// canvas is on screen.
		click(() -> {
			PanWaveFormGenerator.PanCanvas canvas = wfg.panCanvas;
			BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false));
			canvas.paint(image.getGraphics());
			canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK, x, y, 1, false));
		});
	}

	@Test
	public void waveFormGenerator() throws Exception {
		try (StandIn supply = StandIn.network("SSP-8080", "udp")) {
			FrmPSCS frm = supply.openEthernet("SSP-8080");
			// The last row of tableABC holds the stay times: the 3, 4 and 2 put there come back as
			// 003004002 in GALL.
			int time = wfg.tableABC.getRowCount() - 1;
			click(() -> {
				FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("Wave Form Generator"));
				// Row 0 holds the voltages of A, B and C in columns 1 to 3, which GALL shows as
				// 0500 for A and 1000 for B, in hundredths.
				wfg.tableABC.setValueAt("5", 0, 1);
				wfg.tableABC.setValueAt("10", 0, 2);
				wfg.tableABC.setValueAt("3", 0, 3);
				wfg.tableABC.setValueAt(3, time, 1);
				wfg.tableABC.setValueAt(4, time, 2);
				wfg.tableABC.setValueAt(2, time, 3);
				wfg.butSetFuncABC.doClick();
			});
			StandIn.waitFor(() -> !APP.getInstance().isSaveFuncABC, 10000);
			click(() -> {
				wfg.tableTime.setValueAt("1", 0, 0);
				wfg.tableTime.setValueAt("2", 0, 1);
				wfg.butSetTime.doClick();
			});
			StandIn.waitFor(() -> !APP.getInstance().isSaveTimeABC, 10000);
			// GALL: stay times at 11, transit times at 20, A, B and C voltages from 32.
			String all = supply.ask("GALL");
			assertEquals("003004002", all.substring(11, 20));
			assertEquals("0102", all.substring(20, 24));
			assertEquals("0500", all.substring(32, 36));
			assertEquals("1000", all.substring(40, 44));

			click(() -> {
				wfg.rbutB.setSelected(true);
				wfg.butSetABCSelect.doClick();
			});
			StandIn.waitFor(() -> supply.heard("SABC1") && FrmPSCS.ps.getABCSelected() == 1, 10000);
			assertEquals("1OK", supply.ask("GABC"));

			click(() -> {
				wfg.rbut27.setSelected(true);
				wfg.butSetRange.doClick();
			});
			StandIn.waitFor(() -> frm.getTitle().equals("Rating: 27V 3A"), 10000);

			click(() -> wfg.butRun.doClick());
			StandIn.waitFor(() -> wfg.butRun.getText().equals("Stop"), 10000);
			supply.waitHeard("RUNP01");
			assertEquals("1OK", supply.ask("GOUT"));
			click(() -> wfg.butRun.doClick());
			StandIn.waitFor(() -> wfg.butRun.getText().equals("Run"), 10000);
			supply.waitHeard("STOP");

			// Preview: a click picks the nearest point (B), a second click puts it at the mouse.
			Field f = PanWaveFormGenerator.class.getDeclaredField("abc");
			f.setAccessible(true);
			float[] b = ((PanWaveFormGenerator.ABC) f.get(wfg)).Point5_XY[2];
			int x = wfg.panCanvas.cx(b[0]);
			clickCanvas(x, wfg.panCanvas.cy(b[1]));
			clickCanvas(x, wfg.panCanvas.cy(15f));
			assertEquals(15f, Float.parseFloat(wfg.tableABC.getValueAt(0, 2).toString()), 0.2f);

			// SSP-8080 has no current row: a long time does not limit the voltage by power.
			supply.ask("SOVP2500");
			click(() -> wfg.butSetRange.doClick());
			StandIn.waitFor(() -> FrmPSCS.ps.getUwl().getVolt() == 25f, 10000);
			// Queued rather than waited for, so a modal dialog raised by these edits could not
			// block this thread; the empty invokeAndWait below is queued behind them and returns
			// only after they ran or a dialog opened.
			EventQueue.invokeLater(() -> {
				wfg.tableABC.setValueAt(600, time, 1);
				wfg.tableABC.setValueAt("20", 0, 1);
			});
			click(() -> {});
			for (Window w : Window.getWindows())
				assertFalse(w instanceof JDialog && w.isShowing());
			assertEquals(20f, Float.parseFloat(wfg.tableABC.getValueAt(0, 1).toString()), 0.01f);
		}
	}
}
