package com.beltato;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;

import org.junit.Test;

/** Job 13: a .enc file is sent frame by frame over the serial port, then the program reconnects. */
public class UpdateFirmwareTest {

	@Test
	public void sendsFramesAndReconnects() throws Exception {
		File enc = File.createTempFile("firmware", ".enc");
		Files.write(enc.toPath(), "0004DEADBEEF0002CAFE\n0003010203\n".getBytes());
		File bad = File.createTempFile("firmware", ".enc");
		Files.write(bad.toPath(), "0004DEAD\n".getBytes());
		try (StandIn supply = StandIn.serial("HCS-3204")) {
			FrmPSCS frm = supply.open();
			supply.waitConnected();
			PanUpdateFirmware fw = frm.panUpdateFirmware;
			assertTrue(fw.isVisible());

			// Closing the confirmation starts nothing; a file that is not hex text or can't be read ends as failed.
			EventQueue.invokeAndWait(() -> {
				fw.butUpdateFirmware.doClick();
				fw.txtFilePath.setText(enc.getPath());
			});
			// Queued, not waited for: Start opens a modal confirmation that would block this
			// thread until it closed, and StandIn.dialog finds it once it shows.
			EventQueue.invokeLater(() -> fw.butStart.doClick());
			JDialog confirm = StandIn.dialog();
			EventQueue.invokeAndWait(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
			Thread.sleep(1000);
			assertFalse(supply.heard("SEWM"));
			for (String path : new String[] { bad.getPath(), enc.getPath() + ".gone" }) {
				EventQueue.invokeAndWait(() -> {
					fw.butUpdateFirmware.doClick();
					fw.txtFilePath.setText(path);
				});
				EventQueue.invokeLater(() -> fw.butStart.doClick());
				StandIn.press(StandIn.dialog(), "Yes");
				StandIn.waitFor(() -> fw.labReturn.getText().startsWith("Update fail "), 20000);
				StandIn.waitFor(() -> fw.labReturn.getText().equals("Update fail"), 20000);
				StandIn.waitFor(() -> fw.butFinish.isEnabled(), 5000);
				EventQueue.invokeAndWait(() -> fw.butFinish.doClick());
				// Clearing the LCD data and waiting for a new value shows that the program is
				// reading the supply again after Finish.
				PanLCD.getInstance().setData(null);
				StandIn.waitFor(() -> PanLCD.getInstance().getData() != null, 20000);
			}
			EventQueue.invokeAndWait(() -> {
				fw.butUpdateFirmware.doClick();
				fw.txtFilePath.setText(enc.getPath());
			});
			EventQueue.invokeLater(() -> fw.butStart.doClick());
			StandIn.press(StandIn.dialog(), "Yes");
			supply.waitHeard("SEWM0KYW@8$");
			supply.waitHeard("UPFW");
			StandIn.waitFor(() -> fw.labReturn.getText().startsWith("Update successed"), 20000);
			StandIn.waitFor(() -> !APP.getInstance().isFactoryMode(), 20000);
			// Back in command mode: the supply answers the reading again.
			PanLCD.getInstance().setData(null);
			StandIn.waitFor(() -> PanLCD.getInstance().getData() != null, 20000);
		}
	}
}
