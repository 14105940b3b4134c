/*
 * Drives the Calibration tab end to end against a supply opened through StandIn: a wrong password
 * is refused, the default one unlocks the tab and is then changed, and a calibration is confirmed,
 * stepped through eight points and finished into a reboot countdown. It then checks that
 * calibration does not start when the supply stops answering, and repeats the run on an SDP-3660
 * over TCP under a German locale. Dialogs are fetched after the click that opens them, so each
 * press depends on the previous dialog having closed.
 */
package com.beltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.Test;

/** Job 12: password from db, change of password, calibration stepped through (HCS, then SDP-3660), reboot countdown. */
public class CalibrationTest {

	/** Presses a button whose handler opens a dialog, and returns that dialog. */
	static JDialog open(MyButton button) {
		// invokeLater rather than invokeAndWait: the click's handler opens a dialog and may hold
		// the event thread until it closes, so waiting here could stall before StandIn.dialog()
		// gets the chance to find and return it.
		EventQueue.invokeLater(() -> button.doClick());
		return StandIn.dialog();
	}

	static void password(JDialog dialog, String... passwords) throws Exception {
		EventQueue.invokeAndWait(() -> {
			// Fields are filled in the order StandIn.all finds them, one password each; the change
			// dialog gets "bench" twice, and a dialog with more fields than passwords passed would
			// throw ArrayIndexOutOfBoundsException.
			int i = 0;
			for (JPasswordField field : StandIn.all(dialog, JPasswordField.class))
				field.setText(passwords[i++]);
		});
		StandIn.press(dialog, "OK");
	}

	@Test
	public void passwordCalibrationAndReboot() throws Exception {
		// An empty temporary home means no settings file from an earlier run exists, so the
		// password accepted below is the default "password" rather than one kept from before.
		System.setProperty("user.home", Files.createTempDirectory("home").toString());
		try (StandIn supply = StandIn.serial("HCS-3204")) {
			FrmPSCS frm = supply.open();
			supply.waitConnected();
			PanCalibration cal = frm.cal;
			EventQueue.invokeAndWait(() -> FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("Calibration")));

			// A wrong password must show the error dialog and leave the start-calibration button
			// hidden.
			password(open(cal.butPasswdEnter), "wrong");
			JDialog error = StandIn.dialog();
			assertEquals("Password error", StandIn.message(error));
			StandIn.press(error, "OK");
			assertFalse(cal.butStartCalibration.isShowing());

			password(open(cal.butPasswdEnter), "password");
			StandIn.waitFor(() -> cal.butStartCalibration.isShowing(), 5000);
			// Both fields get the same new password; after this, every login in the test uses
			// "bench".
			password(open(cal.butPasswdChange), "bench", "bench");
			StandIn.waitFor(() -> db.getPasswd().equals("bench"), 5000);

			// A decimal field takes no second separator, ',' or '.'.
			KeyEvent comma = new KeyEvent(cal.txtInput, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, ',');
			// The listeners are called directly on the event thread; a listener that refuses the
			// key sets its char to '\0', which is what the assertion reads, and "1.5" already
			// holds one separator.
			EventQueue.invokeAndWait(() -> {
				cal.txtInput.setText("1.5");
				for (KeyListener l : cal.txtInput.getKeyListeners())
					l.keyTyped(comma);
			});
			assertEquals('\0', comma.getKeyChar());

			// Closing the confirmation is no consent.
			JDialog confirm = open(cal.butStartCalibration);
			// Sending WINDOW_CLOSING to the confirmation must count as a refusal: one second later
			// no ENCC may have reached the supply.
			EventQueue.invokeAndWait(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
			Thread.sleep(1000);
			assertFalse(supply.heard("ENCC"));

			StandIn.press(open(cal.butStartCalibration), "Yes");
			StandIn.waitFor(() -> cal.labInput.isVisible(), 10000);
			assertTrue(APP.getInstance().isCalibration);
			assertEquals("15.00", cal.tableV.getValueAt(0, 1));
			assertEquals("5.00", cal.tableC.getValueAt(3, 1));
			// Eight Next clicks walk every point, after which CALC0500 must have been sent and
			// Finish must be shown.
			for (int step = 0; step < 8; step++)
				EventQueue.invokeAndWait(() -> cal.butNext.doClick());
			assertTrue(supply.heard("CALC0500"));
			assertTrue(cal.butFinish.isVisible());

			EventQueue.invokeAndWait(() -> cal.butFinish.doClick());
			supply.waitHeard("RSET");
			StandIn.waitFor(() -> cal.labRebootPress.getText().startsWith("The machine is rebooting"), 5000);
			// The reboot countdown gets up to 20 s to clear isCalibration; automatic reading must
			// be back on afterwards.
			StandIn.waitFor(() -> !APP.getInstance().isCalibration, 20000);
			assertTrue(APP.getInstance().isRunerAutoAccess);

			// A supply that does not answer ENCC: calibration does not start, and the setting page is back.
			supply.process.descendants().forEach(ProcessHandle::destroy);
			// With the supply's child processes destroyed, ENCC gets no answer, so a confirmed
			// start must fall back to the setting page and leave isCalibration false.
			password(open(cal.butPasswdEnter), "bench");
			StandIn.press(open(cal.butStartCalibration), "Yes");
			StandIn.waitFor(() -> cal.butStartCalibration.isShowing(), 5000);
			assertFalse(APP.getInstance().isCalibration);
			assertTrue(APP.getInstance().isRunerAutoAccess);

			// SDP-36xx: each current point is set on the supply before it is calibrated.
			try (StandIn sdp = StandIn.network("SDP-3660", "tcp")) {
				sdp.useEthernet(frm, "SDP-3660");
				EventQueue.invokeAndWait(() -> FrmPSCS.panTab.setSelectedIndex(FrmPSCS.panTab.indexOfTab("Calibration")));
				password(open(cal.butPasswdEnter), "bench");
				// The set points go out with a decimal point whatever the locale.
				Locale locale = Locale.getDefault();
				// German formatting writes 15.00 as "15,00", so hearing "VOLT 15.00V" proves the
				// set point ignores the locale; the finally block restores the default locale even
				// if the wait times out.
				Locale.setDefault(Locale.GERMANY);
				try {
					StandIn.press(open(cal.butStartCalibration), "Yes");
					StandIn.waitFor(() -> cal.labInput.isVisible(), 10000);
				} finally {
					Locale.setDefault(locale);
				}
				assertTrue(sdp.heard("VOLT 15.00V"));
				for (int step = 0; step < 8; step++)
					EventQueue.invokeAndWait(() -> cal.butNext.doClick());
				sdp.waitHeard("CAL:SAV");
				String curr = null;
				int points = 0;
				// The lines are read under the list's own lock so that iterating cannot run into
				// lines still being added to it.
				synchronized (sdp.heard) {
					for (String line : sdp.heard) {
						// curr keeps the last CURR sent; each CAL:CURR's first argument must match
						// it. "< CURR " is 7 characters and "< CAL:CURR " is 11, so "< CURR 1.00"
						// gives "1.00" and "< CAL:CURR 1.00,x" gives "1.00" up to the first comma;
						// a CAL:CURR line with no comma would make substring throw.
						if (line.startsWith("< CURR "))
							curr = line.substring(7);
						else if (line.startsWith("< CAL:CURR ")) {
							points++;
							assertEquals(line.substring(11, line.indexOf(',')), curr);
						}
					}
				}
				// Exactly four current points must have been calibrated, each preceded by its own
				// CURR.
				assertEquals(4, points);
			}
		}
	}
}
