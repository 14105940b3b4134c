package com.beltato;

import com.beltato.comm.CommandIntf;
import com.beltato.comm.CommandSetEmpty;
import com.beltato.comm.CommandSetHCS;
import com.beltato.comm.CommandSetHCSmcu3;
import com.beltato.comm.CommandSetSdpNew;
import com.beltato.comm.CommandSetSdpOld;
import com.beltato.comm.Conn;
import com.beltato.comm.EnmConnType;
import com.beltato.publics.ComboBox_String;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

@SuppressWarnings("serial")
public class FrmPSCS extends JFrame {

	static APP app = APP.getInstance();

	ComboBox_String cmbCommPort;
	ComboBox_String cmbModel;
	PanEthernet panEthernet;
	PanWaveFormGenerator panWFG;
	PanCalibration cal;

	static JTabbedPane panTab = new JTabbedPane();

	Conn conn;

	static PowerSupply ps = PowerSupply.getInstance();

	CommandIntf cmdSet;
	PanUpdateFirmware panUpdateFirmware;
	
	
	public static ResourceBundle lang = null;
	
	void listener() {

		cmbModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 only reopens the connection and leaves the Ethernet panel as it is.
				if (cmbModel.getSelectedIndex() == 0) {
					_newComPortConnection();
					return;
				}

				String model = cmbModel.getSelectedItem().toString();

				if (conn != null) {
					// SDP-3 models talk at 19200 baud and all others at 9600.
					conn.setCommPortSpeed(model.startsWith("SDP-3") ? 19200 : 9600);
				}
				

				boolean showEthernet = model.equals("SSP-8080") 
						|| model.equals("SDP-3618") 
						|| model.equals("SDP-3636") 
						|| model.equals("SDP-3660");

				if (showEthernet) {
					panEthernet.chkUseEthernet.setSelected(true);
					// SSP-8080 defaults to port 4001 and the SDP Ethernet models to 8888.
					panEthernet.txtRemotePort.setText(model.equals("SSP-8080") ? "4001" : "8888");
					panEthernet.setVisible(true);
				} else {
					panEthernet.setVisible(false);
				}
			}
		});

		panEthernet.butApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				if (panEthernet.chkUseEthernet.isSelected()) {
					// Non-numeric port text throws NumberFormatException before anything changes.
					int remotePort = Integer.parseInt(panEthernet.txtRemotePort.getText());

					if (cmbModel.getSelectedItem().toString().equals("SSP-8080")) {
						// SSP-8080 uses UDP and SDP models use TCP. Other models keep the current
						// connection type but still reconnect.
						conn.setConnectionType(EnmConnType.UDP, panEthernet.txtRemoteIP.getText(), remotePort);
					} else if (cmbModel.getSelectedItem().toString().startsWith("SDP")) {
						conn.setConnectionType(EnmConnType.TCP, panEthernet.txtRemoteIP.getText(), remotePort);
					}
					_newComPortConnection();

					// In Ethernet mode the serial port choice no longer applies.
					cmbCommPort.setEnabled(false);
					cpts.labCommPort.setEnabled(false);

				} else {
					conn.setConnectionType(EnmConnType.COM, null, null);
					_newComPortConnection();

					cmbCommPort.setEnabled(true);
					cpts.labCommPort.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Each model method swaps in its command set and scaling, then rebuilds the tabs and reloads
	 * state from the device.
	 */
	void hcs() {
		cmdSet = new CommandSetHCS();
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(10);
		// Any model text found inside this string, such as "3104", uses two-decimal current.
		if ("3102/3104/3204".indexOf(ps.getModel()) >= 0) {
			ps.setCurrFormatDisplay(100);
			ps.setCurrFormatSetting(100);
		} else {
			ps.setCurrFormatDisplay(10);
			ps.setCurrFormatSetting(10);
		}
		ps.setVoltFormatSetting(10);
		getMemory();

		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");

		ps.setMax(cmdSet.getMax());
		refreshUWC();
		ps.setSetting(cmdSet.getSetting());
		panUpdateFirmware.setVisible(false);
	}

	void hcsMcu3() {
		cmdSet = new CommandSetHCSmcu3();
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(10);
		ps.setVoltFormatSetting(10);

		// The first 4 characters are dropped before the lookup. This throws if the model is
		// shorter than 4 characters.
		if ("3102/3104/3204".indexOf(ps.getModel().substring(4)) >= 0) {
			ps.setCurrFormatDisplay(100);
			ps.setCurrFormatSetting(100);
		} else {
			ps.setCurrFormatDisplay(10);
			ps.setCurrFormatSetting(10);
		}
		ps.setSetting(cmdSet.getSetting());
		getMemory();

		tabRemoveTabComponentAs("WFG");
		tabInsertTabComponentAs("IPM");
		tabInsertTabComponentAs("CAL");

		ps.setMax(cmdSet.getMax());
		ps.setOutput(cmdSet.getOutputIsOn());
		refreshUWC();
		panUpdateFirmware.setVisible(true);
	}

	void sdpNew() {
		cmdSet = new CommandSetSdpNew();
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		ps.setVoltFormatSetting(100);
		ps.setCurrFormatSetting(100);
		ps.setSetting(cmdSet.getSetting());

		tabRemoveTabComponentAs("WFG");
		tabInsertTabComponentAs("ITP");
		tabRemoveTabComponentAs("IPM");
		tabInsertTabComponentAs("CAL");

		// fill the cal tables up to 8 numbered rows
		if (cal.tableV.getRowCount() < 8) {
			// Counting starts from the existing rows, so those rows are kept and numbering
			// continues from there.
			for (int i = cal.tableV.getRowCount(); i < 8; i++) {
				cal.dtmV.addRow(new Object[] { i + 1 });
			}
		}
		if (cal.tableC.getRowCount() < 8) {
			for (int i = cal.tableC.getRowCount(); i < 8; i++) {
				cal.dtmC.addRow(new Object[] { i + 1 });
			}
		}

		ps.setMax(cmdSet.getMax());
		ps.setOutput(cmdSet.getOutputIsOn());
		cmdSet.setKeyBoard(true);
		refreshUWC();
		panUpdateFirmware.setVisible(false);

		if (app.isFirstRun) {
			panTab.setSelectedIndex(0);
		}
	}

	void sdpOld() {
		cmdSet = new CommandSetSdpOld();
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		// Voltage is set with one decimal but displayed with two.
		ps.setVoltFormatSetting(10);
		ps.setCurrFormatSetting(100);
		getMemory();

		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("CAL");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");

		ps.setMax(cmdSet.getMax());
		refreshUWC();
		ps.setSetting(cmdSet.getSetting());
		ps.setOutput(cmdSet.getOutputIsOn());
		panUpdateFirmware.setVisible(false);
	}

	void ssp8080() {
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(1000);
		ps.setVoltFormatSetting(100);
		// The current setting always uses the same scale as the display.
		ps.setCurrFormatSetting(ps.getCurrFormatDisplay());
		refreshUWC();

		String strAll = cmdSet.getAll();

		// The "OK" marker must sit at index 56 or later, which guarantees every field read below,
		// up to index 52, exists. A reply with no marker gives -1, so it is skipped and the
		// previous values stay.
		if (strAll.indexOf("OK") >= 56) {
			// Reply layout: char 0 is the preset index, char 1 the channel, 2-6 the voltage limit,
			// 6-10 the current limit, and 10 the output flag ("1" means on).
			int abc = Integer.parseInt(strAll.substring(0, 1));
			ps.setABCSelected(abc);
			int cha = Integer.parseInt(strAll.substring(1, 2));
			ps.setChannel(cha);
			ps.setOutput(strAll.substring(10, 11).equals("1"));

			int row = panWFG.tableABC.getRowCount() - 1;

			panWFG.tableABC.setValueAt(Integer.parseInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(Integer.parseInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(Integer.parseInt(strAll.substring(17, 20)), row, 3);

			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(20, 22)), 0, 0);
			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(24, 26)), 0, 2);

			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(26, 28)), 0, 3);
			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(30, 32)), 0, 5);

			ps.setChannel(Integer.parseInt(strAll.substring(1, 2)));

			// Channel 0 caps at 16 V / 5 A and channel 1 at 27 V / 3 A. Any other value falls to
			// 36 V / 2.2 A.
			if (ps.getChannel() == 0) {
				ps.setMax(new PairVC(16f, 5f));
			} else if (ps.getChannel() == 1) {
				ps.setMax(new PairVC(27f, 3f));
			} else {
				ps.setMax(new PairVC(36f, 2.2f));
			}

			// Raw digits are scaled by the display format. With a format of 100, "1600" becomes
			// 16.00 V, and with 1000, "2200" becomes 2.200 A. Both are then clamped to the channel
			// maximum.
			float v = func.getFloat(strAll.substring(2, 6)) / ps.getVoltFormatDisplay();
			float c = func.getFloat(strAll.substring(6, 10)) / ps.getCurrFormatDisplay();
			if (v > ps.getMax().getVolt()) {
				v = ps.getMax().getVolt();
			}
			if (c > ps.getMax().getCurr()) {
				c = ps.getMax().getCurr();
			}
			ps.setUwl(new PairVC(v, c));

			// wavegen
			if (panWFG.tableABC.getRowCount() == 3) {
				panWFG.dtmABC.removeRow(1);
				panWFG.spanABC.setPreferredSize(new Dimension(240, 60));
			}
			row = 0;
			// Preset voltages start at index 32 and repeat every 8 characters.
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(32, 36)) / ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(40, 44)) / ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(48, 52)) / ps.getVoltFormatDisplay()), row, 3);

			panWFG.panTopRange.setVisible(true);
		}

		// A preset index outside 0..3 leaves the radio buttons as they were.
		if (ps.getABCSelected() == 0) {
			panWFG.rbutA.setSelected(true);
		} else if (ps.getABCSelected() == 1) {
			panWFG.rbutB.setSelected(true);
		} else if (ps.getABCSelected() == 2) {
			panWFG.rbutC.setSelected(true);
		} else if (ps.getABCSelected() == 3) {
			panWFG.rbutD.setSelected(true);
		}

		PairVC p = cmdSet.getSetting(ps.getABCSelected());
		ps.setSetting(p);

		// The setting current may not exceed the current limit just read.
		if (ps.getSetting().getCurr() > ps.getUwl().getCurr()) {
			ps.getSetting().setCurr(ps.getUwl().getCurr());
		}

		if (app.isFirstRun) {
			panTab.setSelectedIndex(0);
		}

		panUpdateFirmware.setVisible(false);
		cpts.labStbMaxP.setText("");
		cpts.labStbMaxP.setVisible(false);
	}

	void ssp8xxx() {
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		ps.setVoltFormatSetting(100);
		ps.setCurrFormatSetting(ps.getCurrFormatDisplay());
		refreshUWC();

		String strAll = cmdSet.getAll();

		// Index 68 or later guarantees the fields up to index 60 exist.
		if (strAll.indexOf("OK") >= 68) {
			int abc = Integer.parseInt(strAll.substring(0, 1));
			ps.setABCSelected(abc);
			int cha = Integer.parseInt(strAll.substring(1, 2));
			ps.setChannel(cha);

			float v = func.getFloat(strAll.substring(2, 6)) / ps.getVoltFormatDisplay();
			float c = func.getFloat(strAll.substring(6, 10)) / ps.getCurrFormatDisplay();
			ps.setUwl(new PairVC(v, c));

			ps.setOutput(strAll.substring(10, 11).equals("1"));

			int row = panWFG.tableABC.getRowCount() - 1;

			panWFG.tableABC.setValueAt(Integer.parseInt(strAll.substring(11, 14)), row, 1);
			panWFG.tableABC.setValueAt(Integer.parseInt(strAll.substring(14, 17)), row, 2);
			panWFG.tableABC.setValueAt(Integer.parseInt(strAll.substring(17, 20)), row, 3);

			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(20, 22)), 0, 0);
			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(22, 24)), 0, 1);
			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(24, 26)), 0, 2);

			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(26, 28)), 0, 3);
			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(28, 30)), 0, 4);
			panWFG.tableTime.setValueAt(Integer.parseInt(strAll.substring(30, 32)), 0, 5);

			// wavegen
			if (panWFG.tableABC.getRowCount() == 2) {
				panWFG.dtmABC.insertRow(1, new String[] { "Current(A)", "0", "0", "0" });
				panWFG.spanABC.setPreferredSize(new Dimension(240, 79));
			}
			row = 0;
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(36, 40)) / ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(44, 48)) / ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(52, 56)) / ps.getVoltFormatDisplay()), row, 3);

			row = 1;
			// Preset currents sit 4 characters after each preset voltage, at 40, 48 and 56.
			float f1 = func.getFloat(strAll.substring(40, 44)) / ps.getCurrFormatDisplay();
			float f2 = func.getFloat(strAll.substring(48, 52)) / ps.getCurrFormatDisplay();
			float f3 = func.getFloat(strAll.substring(56, 60)) / ps.getCurrFormatDisplay();

			panWFG.tableABC.setValueAt(app.numberFormat.format(f1), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f2), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f3), row, 3);

			ps.setMax(cmdSet.getMax());
			panWFG.panTopRange.setVisible(false);
		}
		if (ps.getABCSelected() == 0) {
			panWFG.rbutA.setSelected(true);
		} else if (ps.getABCSelected() == 1) {
			panWFG.rbutB.setSelected(true);
		} else if (ps.getABCSelected() == 2) {
			panWFG.rbutC.setSelected(true);
		} else if (ps.getABCSelected() == 3) {
			panWFG.rbutD.setSelected(true);
		}

		PairVC p = cmdSet.getSetting(ps.getABCSelected());
		ps.setSetting(p);

		if (app.isFirstRun) {
			panTab.setSelectedIndex(0);
		}

		panUpdateFirmware.setVisible(false);
		// Maximum power is truncated to whole watts.
		cpts.labStbMaxP.setText(' ' + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(true);
	}

	void closePort() {
		// The keyboard must be released while the real command set is still in place. After the
		// swap, calls go to the empty set.
		cmdSet.setKeyBoard(false);
		cmdSet = new CommandSetEmpty();
	}

}
