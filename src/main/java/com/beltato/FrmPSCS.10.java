package com.beltato;

import com.beltato.comm.CommandIntf;
import com.beltato.comm.Conn;
import java.awt.Frame;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class FrmPSCS extends JFrame {

	static APP app = APP.getInstance();

	int[] runTime;

	DefaultTableModel tableIPM_dtm;

	static JTable tableETP = null;

	static Panel_LOG panLog;

	PanWaveFormGenerator panWFG;
	PanInternalTimedProgram panITP;

	Conn conn;

	static PowerSupply ps = PowerSupply.getInstance();
	CommandIntf cmdSet;

	PanLCD lcd;

	LOG logN;
	LOG logO;

	static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

	public static ResourceBundle lang = null;

	class Runner implements Runnable {

		long tmpP = 0;

		int runIndex = 1;
		String strRead;
		PairVCS vcs = new PairVCS();

		public void run() {

			// Each pass handles at most one pending command flag, in this else-if order, so the
			// earlier flags take priority. Flags are cleared only where shown, so a flag left set
			// is retried on the next pass.
			while (true) {

				// In factory mode, or while automatic access is off, the loop only idles.
				if (app.isFactoryMode() || !app.isRunerAutoAccess) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					continue;
				}

				if (app.runNewPort) {
					_newComPortConnection();

				} else if (app.runCmdUWL) {
					cmdSet.setVoltageUppeLimit(func.getFloat(cpts.txtUVL.getText().replace("V", "")));
					cmdSet.setCurrentUppeLimit(func.getFloat(cpts.txtUCL.getText().replace("A", "")));
					refreshUWC();
					tableETP.repaint();
					app.runCmdUWL = false;

				} else if (app.runCmdSetVCO) {

					float flv = (float) cpts.sliVolt.getValue() / ps.getVoltFormatSetting();
					float flc = (float) cpts.sliCurr.getValue() / ps.getCurrFormatSetting();

					// The product of the slider values, after dividing by the format setting, is
					// checked against the power limit. A slider of 1250 with a divisor of 100
					// gives 12.5.
					if (flv * flc > ps.getMaxPower()) {
						String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
						msg = msg.replace("%", (int) ps.getMaxPower() + "");
						JOptionPane.showMessageDialog(new java.awt.Frame(), msg, app.name, JOptionPane.ERROR_MESSAGE);
						ps.setSetting(ps.getSetting()); //refresh, set it again.

					} else {
						if (cmdSet.setVoltageCurrentOutput(flv, flc, cpts.rbtOn.isSelected()).indexOf("OK") >= 0) {
							ps.setOutput(cpts.rbtOn.isSelected());
							ps.setSetting(new PairVC(flv, flc));

							if (ps.getModel().startsWith("8") && !ps.getModel().equals("8080")) {
								panWFG.rbutD.setSelected(true);
							}

						}
					}

					app.runCmdSetVCO = false;

				} else if (app.runCmdSetVC_old) {
					if (app.oldOutput) {
						strRead = cmdSet.setVoltageCurrentOutput(app.oldSettingVC.getVolt(), app.oldSettingVC.getCurr(), app.oldOutput);
					} else {
						strRead = cmdSet.setVoltage(app.oldSettingVC.getVolt());
						strRead = cmdSet.setCurrent(app.oldSettingVC.getCurr());
						strRead = cmdSet.setOutput(false);
					}
					if (strRead.equals("OK")) {
						ps.setOutput(app.oldOutput);
						ps.setSetting(app.oldSettingVC);
					}

					app.runCmdSetVC_old = false;

				} else if (app.isSaveFuncABC) {
					saveSetFuncABC();
					app.isSaveFuncABC = false;

				} else if (app.isSetRangeChannel) {

					int cha = -1;
					if (PanWaveFormGenerator.getInstance().rbut16.isSelected())
						cha = 0;
					else if (PanWaveFormGenerator.getInstance().rbut27.isSelected())
						cha = 1;
					else if (PanWaveFormGenerator.getInstance().rbut36.isSelected())
						cha = 2;

					if (cha >= 0 && conn.futComm("SCHA" + cha).indexOf("OK") >= 0) {
						_newComPortConnection();
					}

					app.isSetRangeChannel = false;

				} else if (app.isSaveTimeABC) {
					SaveSetTime();
					app.isSaveTimeABC = false;

				} else if (app.isSetABC_Select) {

					int i = -1;
					if (panWFG.rbutA.isSelected())
						i = 0;
					else if (panWFG.rbutB.isSelected())
						i = 1;
					else if (panWFG.rbutC.isSelected())
						i = 2;

					if (i >= 0 && i <= 2 && (conn.futComm("SABC" + i).indexOf("OK") >= 0)) {
						ps.setABCSelected(i);
						ps.setSetting(cmdSet.getSetting(i));
						// The flag is cleared only on an OK reply, so a failed selection is sent
						// again on the next pass.
						app.isSetABC_Select = false;
					}

				} else if (app.isRunABC) {

					String lineStr = "";
					if (app.isRunABCing) {
						lineStr = conn.futComm("STOP");
						if (lineStr.indexOf("OK") < 0)
							lineStr = conn.futComm("STOP");
					} else {
						saveSetFuncABC();
						SaveSetTime();

						String runStr;
						if (conn.futComm("SOUT1").indexOf("OK") >= 0) {
							ps.setOutput(true);
						}

						// the letters at positions 0 and 2 of the selection are sent as indexes counted from 'A'
						runStr = panWFG.cmbRun.getSelectedItem().toString().trim();
						lineStr = conn.futComm("RUNP" + (runStr.getBytes()[0] - 65) + (runStr.getBytes()[2] - 65));
						if (lineStr.indexOf("OK") < 0) {
							lineStr = conn.futComm("RUNP" + (runStr.getBytes()[0] - 65) + (runStr.getBytes()[2] - 65));
						}
					}

					setButsEnable(!app.isRunABCing, false);
					if (lineStr.indexOf("OK") >= 0) {
						// Run state and button label flip only on an OK reply. Otherwise isRunABC
						// stays set and the command is retried.
						app.isRunABCing = !app.isRunABCing;
						app.isRunABC = !app.isRunABC;
						panWFG.butRun.setText(app.isRunABCing ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
					}

				} else if (app.isRunITP) {

					// The button label decides whether this press starts or stops the program.
					if (panITP.butRun.getText().equals(lang.getString("Lang_Run"))) {
						int start = Integer.parseInt(cpts.txtRunStartRow.getText());
						int end = Integer.parseInt(cpts.txtRunEndRow.getText());
						int cycle = Integer.parseInt(cpts.txtCycleI.getText());

						Conn.getInstance().futComm("PROG:START " + start + "," + end + "," + cycle);
						panITP.butRun.setText(lang.getString("Lang_Stop"));
					} else {
						Conn.getInstance().futComm("PROG:STOP");
						panITP.butRun.setText(lang.getString("Lang_Run"));
					}
					app.isRunITP = false;

				} else if (app.isRunETP) {

					long dt = new Date().getTime();
					// Step 0 is sent at once and step i only once runTime[i] has passed, so each
					// row holds for its own duration before the next row is sent.
					if (runFG1.runIndex == 0 || dt > runFG1.runTime[runFG1.runIndex]) {

						boolean o = false;
						int r = runFG1.runIndex % runFG1.rowsUsed;
						float v = 0, c = 0;

						// The last step restores the output and setting saved in runStart, so the
						// supply ends where it was before the run.
						if (runFG1.runIndex == runFG1.runTime.length - 1) {
							v = app.oldSettingVC.getVolt();
							c = app.oldSettingVC.getCurr();
							o = app.oldOutput;

							if (app.oldOutput) {
								strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
							} else {
								strRead = cmdSet.setVoltage(app.oldSettingVC.getVolt());
								strRead = cmdSet.setCurrent(app.oldSettingVC.getCurr());
								strRead = cmdSet.setOutput(false);
							}

						} else {
							v = app.parseFloat(tableETP.getValueAt(r, 1).toString());
							c = app.parseFloat(tableETP.getValueAt(r, 2).toString());
							o = Boolean.parseBoolean(tableETP.getValueAt(r, tableETP.getColumnCount() - 1).toString());

							strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
							if (!strRead.equals("OK")) {
								strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
							}

							if (runFG1.runIndex % runFG1.runRows == 0) {
								runFG1.currRunCycle++;
							}
							if (runFG1.runIndex < 4) {
								conn.futComm("SABC" + 3);
							}

							if (runFG1.runCycles == 0)
								cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + runFG1.currRunCycle);
							else
								cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + runFG1.currRunCycle + " / "
										+ runFG1.runCycles);
						}

						long nowm = System.currentTimeMillis() / 1000;
						if (tmpP == 0) {
							tmpP = nowm;
						}

						tmpP = nowm;

						if (strRead.equals("OK")) {
							ps.setOutput(o);
							ps.setSetting(new PairVC(v, c));
						}

						runFG1.runIndex++;

						// A counted run stops after its last step. With zero cycles it is rebuilt
						// by runStart, so it keeps going in batches of 1000 passes.
						if (runFG1.runIndex >= runFG1.runTime.length) {
							if (runFG1.runCycles > 0) {
								runFG1.runStop(false);
							} else {
								runFG1.runStart();
							}
						}

					}

				} else if (app.isSaveProgram) {

					String line = cmdSet.setProgram();

					if (line.equals("OK")) {
						app.isSaveProgram = false;
					}

				} else if (app.isReadProgram) {
					String line = cmdSet.getProgram();
					if (line.equals("OK")) {
						app.isReadProgram = false;
					}

				} else if (app.runCmdSetM) {

					float[][] arr = new float[3][2];
					arr[0][0] = app.parseFloat(tableIPM_dtm.getValueAt(0, 1).toString());
					arr[0][1] = app.parseFloat(tableIPM_dtm.getValueAt(0, 2).toString());

					arr[1][0] = app.parseFloat(tableIPM_dtm.getValueAt(1, 1).toString());
					arr[1][1] = app.parseFloat(tableIPM_dtm.getValueAt(1, 2).toString());

					arr[2][0] = app.parseFloat(tableIPM_dtm.getValueAt(2, 1).toString());
					arr[2][1] = app.parseFloat(tableIPM_dtm.getValueAt(2, 2).toString());

					int setIndex = 9;
					// setIndex stays 9 when no memory button is selected. The presets are still
					// written, but no memory slot is chosen.
					if (cpts.rbtSetM1.isSelected()) {
						setIndex = 0;
					} else if (cpts.rbtSetM2.isSelected()) {
						setIndex = 1;
					} else if (cpts.rbtSetM3.isSelected()) {
						setIndex = 2;
					}

					String line = cmdSet.setPresetMemory(arr);

					if (setIndex < 3 && line.equals("OK")) {
						if (cmdSet.setMemoryIndex(setIndex).equals("OK")) {
							ps.setSetting(new PairVC(arr[setIndex][0], arr[setIndex][1]));
							lcd.repaint();
						}
					}

					app.runCmdSetM = false;

				} else if (app.runCmdReadM) {
					getMemory();
					app.runCmdReadM = false;

				} else if (app.runSetOutput) {

					if (ps.getOutput()) {
						if (cmdSet.setOutput(false).indexOf("OK") >= 0) {
							ps.setOutput(false);
						}

					} else {
						if (cmdSet.setOutput(true).indexOf("OK") >= 0) {
							ps.setOutput(true);
						}
					}

					app.runSetOutput = false;

				}

				// runIndex alternates between 1 and 2, so live readings are polled on every second
				// pass only.
				if (runIndex == 2) {
					runIndex = 1;

					// A lost connection clears the display and asks for a reconnect on a later
					// pass.
					if (app.ConnectOK == false) {
						lcd.setData(null);
						if (vcs != null) {
							app.runNewPort = true;
						}
					} else {
						vcs = cmdSet.getVoltageAndCurrentAndStatus();
						lcd.setData(vcs);
					}
				} else {
					runIndex++;
				}

				long dt = new Date().getTime();
				if (logN.startDateTime == null) {
					logN.startTime = new Date().getTime();
					logN.startDateTime = new Date();
					logN.index = 0;
				}

				// A sample is taken each time another sampling interval has passed since
				// logN.startTime. With a 2 s interval, sample n falls due after n*2000 ms.
				if (dt > logN.startTime + app.getSampling() * logN.index * 1000) {
					logN.arr.add(lcd.getData());

					// The sample buffer is capped at 1801 entries by dropping the oldest.
					if (logN.arr.size() > 1800 + 1) {
						logN.arr.remove(0);
					}

					logN.index++;

					if (cpts.rbtNow.isSelected()) {
						box.initVCP_MaxMin(logN);
					} else {
						box.initVCP_MaxMin(logO);
					}

					panLog.repaint();
				}

				try {
					Thread.sleep(350);
				} catch (InterruptedException e) {

				}

			}
		}

		/**
		 * The 8080 sends VOLT and SSWT for each column and returns only the last reply. Other
		 * models send a single SETM with 11 digits per column: 4 for voltage, 4 for current and 3
		 * for time, 33 in all. 12.5 V with a display factor of 100 is sent as "1250".
		 */
		private String saveSetFuncABC() {

			String strRe = "";
			String cmd = "";
			if (ps.getModel().equals("8080")) {

				for (int col = 1; col <= 3; col++) {

					float v = app.parseFloat(panWFG.tableABC.getValueAt(0, col).toString());
					int s = Integer.parseInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());

					conn.futComm("VOLT" + (col - 1) + String.format("%04d", (int) (v * ps.getVoltFormatDisplay())));
					strRe = conn.futComm("SSWT" + (col - 1) + String.format("%03d", s));
				}

			} else {
				for (int col = 1; col <= 3; col++) {
					float v = app.parseFloat(panWFG.tableABC.getValueAt(0, col).toString());
					float c = app.parseFloat(panWFG.tableABC.getValueAt(1, col).toString());
					int s = Integer.parseInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());
					cmd += String.format("%04d", (int) (v * ps.getVoltFormatDisplay()));
					cmd += String.format("%04d", (int) (c * ps.getCurrFormatDisplay()));
					cmd += String.format("%03d", s);
				}

				strRe = conn.futComm("SETM" + cmd);
			}

			return strRe;
		}

		/**
		 * Six delays are sent as SDLT plus the column and two digits, and the replies are joined
		 * in order.
		 */
		private String SaveSetTime() {
			String reStr = "";
			for (int col = 0; col <= 5; col++) {
				int s = Integer.parseInt(panWFG.tableTime.getValueAt(0, col).toString());
				reStr += conn.futComm("SDLT" + col + String.format("%02d", s));
			}
			return reStr;
		}

	}

	class RunButEnable {
		private boolean cycle = true;
		private boolean runTable = false;

		public boolean isCycle() {
			return cycle;
		}

		public void setCycle(boolean cycle) {
			this.cycle = cycle;
			setRunEnable();
		}

		public boolean isRunTable() {
			return runTable;
		}

		public void setRunTable(boolean runTable) {
			this.runTable = runTable;
			setRunEnable();
		}

		/**
		 * Run is enabled only when both conditions hold and no ABC run is active.
		 */
		private void setRunEnable() {
			cpts.butERun.setEnabled(cycle && runTable && !app.isRunABCing);
		}
	}

	static class runFG1 {

		static long startTime;
		static int rowsUsed;

		static int runCycles;
		static int runRows;
		static int currRunCycle;

		static long[] runTime;
		static int runIndex;

		static void runStop(boolean isRun) {
			setButsEnable(isRun, true);

			if (!isRun) {
				cpts.labStbDesc.setText("");
			}

			app.isRunETP = isRun;
			cpts.butERun.setText(isRun ? FrmPSCS.lang.getString("Lang_Stop") : FrmPSCS.lang.getString("Lang_Run"));

			tableETP.setEnabled(!isRun);
			runIndex = 0;
		}

		static void runStart() {

			app.oldOutput = ps.getOutput();
			app.oldSettingVC = ps.getSetting();

			runRows = 0;
			int cycle = Integer.parseInt(cpts.txtCycleE.getText());

			long[] f = new long[20];
			long t = 0;
			long cycleTime = 0;

			runCycles = Integer.parseInt(cpts.txtCycleE.getText());

			// Rows are read in order and the first row with a zero duration ends the table.
			// Durations are read as H:mm:ss and turned into seconds, so "0:01:30" gives 90.
			for (int i = 0; i < tableETP.getRowCount(); i++) {

				try {
					Date dt = timeFormat.parse(tableETP.getValueAt(i, 3).toString());
					t = dt.getHours() * 3600 + dt.getMinutes() * 60 + dt.getSeconds();
				} catch (ParseException e) {

				}

				if (t <= 0) {
					break;
				}

				f[i] = t;

				cycleTime += t;

				rowsUsed = i + 1;
				runRows = i + 1;

			}

			long[] ts = new long[rowsUsed];
			for (int i = 0; i < rowsUsed; i++) {
				ts[i] = f[i];
			}

			int runRowCount = rowsUsed * cycle;

			// Zero cycles gives a 1000-pass schedule that is rebuilt when it ends. The extra slot
			// holds the final restore step.
			if (cycle == 0) {
				runTime = new long[rowsUsed * 1000 + 1]; // startTime,...
			} else {
				runTime = new long[runRowCount + 1]; // startTime,...
			}

			runTime[0] = new Date().getTime();
			for (int i = 1; i < runTime.length; i++) {
				// Each entry is the moment its step becomes due: entry 0 is now and entry i adds
				// the duration of row (i-1) mod rowsUsed. Rows of 5 s and 10 s run for 2 cycles
				// give now, +5000, +15000, +20000 and +30000 ms.
				runTime[i] = runTime[i - 1] + ts[(i - 1) % rowsUsed] * 1000;
			}

			// runStop(true) also resets runIndex to 0, so the first step is sent on the next pass.
			runStop(true);
		}
	}

}
