package com.beltato;
import com.beltato.publics.ComboBox_String;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

public class FrmPSCS extends JFrame {

	static String version = "";
	static APP app = APP.getInstance();
	static String[] tableETP_FieldName = {"Step", "Voltage(V)", "Current(A)", "Time", "Output"};
	static String[] tableIPM_FieldName = {"Select", "Voltage(V)", "Current(A)"};
	static JTable tableETP = null;
	static JTable tableIPM = null;

	ComboBox_String cmbLanguage;

	CardLayout cardLayoutTableLog;
	JPanel panOIToolBar, panTableLog;
	static Panel_LOG panLog;
	PanEthernet panEthernet;
	PanWaveFormGenerator panWFG;
	PanInternalTimedProgram panITP;
	JPanel ipm;
	PanCalibration cal;
	static JTabbedPane panTab = new JTabbedPane();
	static PowerSupply ps = PowerSupply.getInstance();
	PanUpdateFirmware panUpdateFirmware;

	LOG logN, logO;// logN為目前的紀錄,logO為匯入的紀錄.

	public static ResourceBundle lang = null;

	Map<String, String> mapLang;

	private void refreshLanguage() {
		cpts.labSetVolt.setText(lang.getString("Lang_Voltage") + ":");
		cpts.labSetCurr.setText(lang.getString("Lang_Current") + ":");
		cpts.labSetOutput.setText(lang.getString("Lang_Output") + ":");
		cpts.rbtOn.setText(lang.getString("Lang_On"));
		cpts.rbtOff.setText(lang.getString("Lang_Off"));
		cpts.butSetVCO.setText(lang.getString("Lang_Set"));
		cpts.butSetVCO.setToolTipText(lang.getString("Lang_Set"));
		cpts.butSave.setToolTipText(lang.getString("Lang_Save"));
		cpts.butOpen.setToolTipText(lang.getString("Lang_Open"));
		cpts.butPrint.setToolTipText(lang.getString("Lang_Print"));

		cpts.labDescW.setText(lang.getString("Lang_Wave_Form_Generator_Description") + ":");
		cpts.labDescI.setText(lang.getString("Lang_Internal_Timed_Program_Description") + ":");
		cpts.labDescE.setText(lang.getString("Lang_External_Timed_Program_Description") + ":");
		cpts.labDescM.setText(lang.getString("Lang_Internal_Preset_Memory_Description") + ":");
		cpts.labDescL.setText(lang.getString("Lang_Data_Log_Description") + ":");

		cpts.labRunFrom.setText(lang.getString("Lang_Run_From") + ":");
		cpts.labRunTo.setText(lang.getString("Lang_To") + ":");
		cpts.labCycle.setText(lang.getString("Lang_Cycle") + ":");
		cpts.labRunCycleE.setText(lang.getString("Lang_Running_Cycle") + ":");
		cpts.rbtNow.setText(lang.getString("Lang_Now"));
		cpts.rbtLog.setText(lang.getString("Lang_Import"));
		// 依字串寬度設定rbtNow與rbtLog的固定尺寸
		cpts.rbtNow.setPreferredSize(new Dimension(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont()).stringWidth(cpts.rbtNow.getText()) + 38, 15));
		cpts.rbtLog.setPreferredSize(new Dimension(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont()).stringWidth(cpts.rbtLog.getText()) + 38, 15));

		for (int i = 0; i < panTab.getTabCount(); i++) {
			// Tabs are matched by component name, not by index, because tabs are inserted and
			// removed at run time.
			String name = panTab.getComponentAt(i).getName();
			if (name.equals("WFG"))
				panTab.setTitleAt(i, lang.getString("Lang_Wave_Form_Generator"));
			else if (name.equals("ITP"))
				panTab.setTitleAt(i, lang.getString("Lang_Internal_Timed_Program"));
			else if (name.equals("ETP"))
				panTab.setTitleAt(i, lang.getString("Lang_External_Timed_Program"));
			else if (name.equals("IPM")) {
				panTab.setTitleAt(i, lang.getString("Lang_Internal_Preset_Memory"));
				panTab.setAutoscrolls(false);
			} else if (name.equals("LOG"))
				panTab.setTitleAt(i, lang.getString("Lang_Data_Log"));
			else if (name.equals("SET"))
				panTab.setTitleAt(i, lang.getString("Lang_Setting"));
			else if (name.equals("CAL"))
				panTab.setTitleAt(i, lang.getString("Lang_Calibration"));
		}

		// ETP
		tableETP_FieldName[0] = lang.getString("Lang_Step");
		tableETP_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
		tableETP_FieldName[2] = lang.getString("Lang_Current") + "(A)";
		tableETP_FieldName[3] = lang.getString("Lang_Time");
		tableETP_FieldName[4] = lang.getString("Lang_Output");
		tableETP.getColumnModel().getColumn(0).setHeaderValue(tableETP_FieldName[0]);
		tableETP.getColumnModel().getColumn(1).setHeaderValue(tableETP_FieldName[1]);
		tableETP.getColumnModel().getColumn(2).setHeaderValue(tableETP_FieldName[2]);
		tableETP.getColumnModel().getColumn(3).setHeaderValue(tableETP_FieldName[3]);
		tableETP.getColumnModel().getColumn(4).setHeaderValue(tableETP_FieldName[4]);
		if (!app.isRunETP)
			cpts.butERun.setText(lang.getString("Lang_Run"));
		else
			cpts.butERun.setText(lang.getString("Lang_Stop"));
		cpts.butEClear.setText(lang.getString("Lang_Clear_Table"));

		// IPM
		tableIPM_FieldName[0] = lang.getString("Lang_Select");
		tableIPM_FieldName[1] = lang.getString("Lang_Voltage") + "(V)";
		tableIPM_FieldName[2] = lang.getString("Lang_Current") + "(A)";
		tableIPM.getColumnModel().getColumn(0).setHeaderValue(tableIPM_FieldName[0]);
		tableIPM.getColumnModel().getColumn(1).setHeaderValue(tableIPM_FieldName[1]);
		tableIPM.getColumnModel().getColumn(2).setHeaderValue(tableIPM_FieldName[2]);

		cpts.rbtSetM1.setText(lang.getString("Lang_Preset") + " 1");
		cpts.rbtSetM2.setText(lang.getString("Lang_Preset") + " 2");
		cpts.rbtSetM3.setText(lang.getString("Lang_Preset") + " 3");
		cpts.butMSet.setText(lang.getString("Lang_Set"));
		cpts.butMRead.setText(lang.getString("Lang_Read_From_PS"));
		cpts.butMClear.setText(lang.getString("Lang_Clear_Table"));
		// Setting
		cpts.labModel.setText(lang.getString("Lang_Model") + ":");
		cpts.labCommPort.setText(lang.getString("Lang_COM_Port") + ":");
		cpts.labSetLang.setText(lang.getString("Lang_Language") + ":");
		panEthernet.chkUseEthernet.setText(lang.getString("Lang_Use_Ethernet"));
		panEthernet.labRemoteIP.setText(lang.getString("Lang_Remote_IP") + ":");
		panEthernet.labRemotePort.setText(lang.getString("Lang_Remote_Port") + ":");
		panEthernet.butApply.setText(lang.getString("Lang_Apply"));
		cpts.labSetSampling.setText(lang.getString("Lang_Data_Log_Sampling_Time") + ":");
		cpts.labSetUVL.setText(lang.getString("Lang_Voltage_Upper_Limit_UVL_Setting") + ":");
		cpts.labSetUCL.setText(lang.getString("Lang_Current_Upper_Limit_UCL_Setting") + ":");
		cpts.butSetDefault.setText(lang.getString("Lang_Default"));
		cpts.butSetOK.setText(lang.getString("Lang_OK"));
		// StateBar
		if (!app.isRunETP)
			cpts.labStbDesc.setText("");
		else {
			// The cycle shown is the integer quotient plus one, so runIndex 25 with runRows 10
			// shows cycle 3. A runCycles of 0 shows no total.
			if (runFG1.runCycles == 0)
				cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + (runFG1.runIndex / runFG1.runRows + 1));
			else
				cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + (runFG1.runIndex / runFG1.runRows + 1) + " / " + runFG1.runCycles);
		}
		cpts.labStbMaxV.setText(" " + lang.getString("Lang_MaxV") + ": " + new DecimalFormat("0.0").format(ps.getMax().getVolt()) + "V ");
		cpts.labStbMaxC.setText(" " + lang.getString("Lang_MaxC") + ": " + ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getMax().getCurr()) + "A ");
		cpts.labStbMaxP.setText(" " + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
		cpts.labStbSampl.setText(" " + lang.getString("Lang_Sampling") + ": " + app.getSampling() + "S ");
		cpts.labStbUVL.setText(" " + lang.getString("Lang_UVL") + ": " + new DecimalFormat("0.0").format(ps.getUwl().getVolt()) + "V ");
		cpts.labStbUCL.setText(" " + lang.getString("Lang_UCL") + ": " + ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr()) + "A ");
		cpts.labStbVer.setText(" " + lang.getString("Lang_Ver") + ": " + version + " ");

		cpts.labMove.setText(" " + lang.getString("Lang_Move") + ": ");
		cpts.labZoom.setText(" " + lang.getString("Lang_Zoom") + ":");

		panUpdateFirmware.butUpdateFirmware.setText(lang.getString("Lang_Update_Firmware"));
		panUpdateFirmware.labLeft[0].setText(lang.getString("Lang_Load_file"));
		panUpdateFirmware.labLeft[1].setText(lang.getString("Lang_Update_process"));
		panUpdateFirmware.labLeft[2].setText(lang.getString("Lang_Update_result"));
		panUpdateFirmware.butLoadFile.setText(lang.getString("Lang_Load_firmware_file"));
		panUpdateFirmware.butStart.setText(lang.getString("Lang_Start_update"));
		panUpdateFirmware.butCancel0.setText(lang.getString("Lang_Cancel"));
		panUpdateFirmware.butCancel1.setText(lang.getString("Lang_Cancel"));
		panUpdateFirmware.panProcess.setBorder(BorderFactory.createEtchedBorder());
		panUpdateFirmware.panResult.setBorder(BorderFactory.createEtchedBorder());
		panUpdateFirmware.labReturn.setText(lang.getString("Lang_OK"));
		panUpdateFirmware.butFinish.setText(lang.getString("Lang_Finish"));
		panUpdateFirmware.chkIsFactoryMode.setText(lang.getString("Lang_Factory_mode"));

		panWFG.panTopFuncABC.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), lang.getString("Lang_Setting_Func_ABC")));
		panWFG.panTopABCSelect.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), lang.getString("Lang_ABC_Recalls")));
		panWFG.panTopTransitTime.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), lang.getString("Lang_Setting_Transit_Time") + " (S)"));
		panWFG.panTopRun.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), lang.getString("Lang_Run")));
		panWFG.panWFPS.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), lang.getString("Lang_Wave_form_preview_set")));
		panWFG.tableABC.setValueAt(lang.getString("Lang_Voltage") + "(V)", 0, 0);
		// The first row is always voltage and the last row is always time. Current is labelled
		// only when the table has three rows.
		panWFG.tableABC.setValueAt(lang.getString("Lang_Time") + "(S)", panWFG.tableABC.getRowCount() - 1, 0);
		if (panWFG.tableABC.getRowCount() == 3)
			panWFG.tableABC.setValueAt(lang.getString("Lang_Current") + "(A)", 1, 0);
		panWFG.butRun.setText(app.isRunABCing ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
		panWFG.butSetABCSelect.setText(lang.getString("Lang_Apply"));
		panWFG.butSetFuncABC.setText(lang.getString("Lang_Apply"));
		panWFG.butSetTime.setText(lang.getString("Lang_Apply"));

		cal.tableV.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
		cal.tableV.getColumnModel().getColumn(1).setHeaderValue(lang.getString("Lang_Setting") + "(V)");
		cal.tableV.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));
		cal.tableC.getColumnModel().getColumn(0).setHeaderValue(lang.getString("Lang_Step"));
		cal.tableC.getColumnModel().getColumn(1).setHeaderValue(lang.getString("Lang_Setting") + "(A)");
		cal.tableC.getColumnModel().getColumn(2).setHeaderValue(lang.getString("Lang_Output"));
		cal.butNext.setText(lang.getString("Lang_Next"));
		cal.butStartCalibration.setText(lang.getString("Lang_Start_calibration"));
		cal.butStartCancel.setText(lang.getString("Lang_Cancel"));
		cal.butCancel.setText(lang.getString("Lang_Cancel"));
		cal.butFinish.setText(lang.getString("Lang_Finish"));
		cal.butPasswdEnter.setText(lang.getString("Lang_Enter_Password"));
		cal.butPasswdChange.setText(lang.getString("Lang_Change_Password"));
		cal.butRecovery.setText(lang.getString("Lang_Recovery_Default"));

		panITP.refreshLanguage();
	}

	void saveLangChoose() {
		String key = "DefaultLanguage";

		// The properties file is rewritten only when the chosen language differs from the current
		// default.
		if (cmbLanguage.getSelectedItem().toString().equals(mapLang.get(key))){
			return;
		} else {
			// This relative path is resolved against the working directory the program was started
			// from.
			String filePath = "./src/languageConfig.properties";
			Properties  prop = new Properties();
		    try{
		        InputStream   fis = new FileInputStream(filePath);
		        prop.load(fis);
		        // Opening this output stream empties the file, so the load has to come before it.
		        // Otherwise every other key would be lost.
		        OutputStream   fos = new FileOutputStream(filePath);
		        prop.setProperty(key, cmbLanguage.getSelectedItem().toString());
		        prop.store(fos, "Update '" + key + "' value");
		    }catch(IOException  e){}
		}
	}

	private void setBut_SetEnabled() {
		// 10 marks that no preset is selected. Any value of 3 or more keeps the Set button
		// disabled.
		int row = 10;
		if (cpts.rbtSetM1.isSelected())
			row = 0;
		else if (cpts.rbtSetM2.isSelected())
			row = 1;
		else if (cpts.rbtSetM3.isSelected())
			row = 2;
		if (row < 3) {
			float v = app.parseFloat(tableIPM.getValueAt(row, 1).toString()), c = app.parseFloat(tableIPM.getValueAt(row, 2).toString());
			// A preset is only accepted when voltage is strictly above 1 and current strictly
			// above 0, and neither is above the UVL/UCL limits.
			boolean bl = v > 1 && v <= ps.getUwl().getVolt() && c > 0 && c <= ps.getUwl().getCurr();
			cpts.butMSet.setEnabled(bl);
		} else
			cpts.butMSet.setEnabled(false);
	}

	private void setSliMove() {
		// The slider runs in reverse: its value is max - RowStart/td, so the start of the data
		// sits at the highest value. With RowStart 0, RowEnd 100 and 250 samples, max is 250 - 50
		// = 200, td is 10, the slider maximum is 21 and the value is 21.
		int ts = box.RowStart, te = box.RowEnd, arrSize;
		if (cpts.rbtNow.isSelected())
			arrSize = logN.arr.size();
		else
			arrSize = logO.arr.size();
		// Stopping half a window before the end lets the last samples still fill half the view.
		// When even that is not positive, the slider is collapsed to 0.
		int max = arrSize - ((te - ts) / 2);
		if (max <= 0) {
			cpts.sliMove.setMaximum(0);
			cpts.sliMove.setValue(0);
		} else if (ts != 0 || arrSize > te) {
			int td = (te - ts) / 10;// 以顯示區間的十分之一,當作移動變動值.以便能滑到最大值.
			if (td == 0)
				td = 1;
			// Example with RowStart 30 and RowEnd 100: td is 7, and max is 250 - 35 = 215, which
			// rounds up to 217. That gives a slider maximum of 32 and a value of 32 - 4 = 28.
			for (; max % td != 0; max++)// 將移動的最大值變成td的倍數.
				;
			max = (max / td) + 1;
			int val = max - (ts / td);
			cpts.sliMove.setMaximum(max);
			cpts.sliMove.setValue(val);
		} else {
			cpts.sliMove.setMaximum(0);
			cpts.sliMove.setValue(0);
		}
		// A slider update ends any zoom in progress, and the log panel is redrawn with the new
		// position.
		app.isZooming = false;
		panLog.repaint();
	}

	void tabInsertTabComponentAs(String name) {
		// A tab that already exists is never added a second time.
		for (int i = 0; i < panTab.getTabCount(); i++) {
			if (panTab.getComponent(i).getName().equals(name))
				return;
		}
		// WFG and ITP both go in at index 0, so whichever is inserted later ends up first.
		if (name.equals("WFG"))
			panTab.insertTab(lang.getString("Lang_Wave_Form_Generator"), null, panWFG, null, 0);
		else if (name.equals("ITP"))
			panTab.insertTab(lang.getString("Lang_Internal_Timed_Program"), null, panITP, null, 0);
		else if (name.equals("IPM")) {
			// IPM is placed just before the LOG tab. If there is no LOG tab, nothing is inserted.
			for (int i = 0; i < panTab.getTabCount(); i++) {
				if (panTab.getComponent(i).getName().equals("LOG")) {
					panTab.insertTab(lang.getString("Lang_Internal_Preset_Memory"), null, ipm, null, i);
					break;
				}
			}
		} else if (name.equals("CAL")) {
			for (int i = 0; i < panTab.getTabCount(); i++) {
				if (panTab.getComponent(i).getName().equals("CAL"))
					return;
			}
			// Calibration is always appended as the last tab.
			panTab.insertTab(lang.getString("Lang_Calibration"), null, cal, null, panTab.getTabCount());
		}
	}

	void tabRemoveTabComponentAs(String name) {
		// Only the first tab with a matching name is removed. An unknown name changes nothing.
		for (int i = 0; i < panTab.getTabCount(); i++) {
			if (panTab.getComponent(i).getName().equals(name)) {
				panTab.remove(panTab.getComponent(i));
				break;
			}
		}
	}

	/** 將目前的資料紀錄歸零 */
	void initLogN() {
		// The sampling interval is read from the slider when the log is reset, so later slider
		// moves do not change a recording in progress.
		app.setSampling(cpts.sliSampling.getValue());// 設定錄製資料時間間隔值
		logN.arr.clear();
		// startTime and startDateTime come from two separate Date objects, so they can differ by a
		// few milliseconds.
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;
	}

	void setLeftTabIndexPageIO() {
		// 設定IO功能面版的顯示或不顯示 並對應顯示對應的面版.
		String panName = panTab.getSelectedComponent().getName();
		// 設定IOToolBar是否顯示
		panOIToolBar.setVisible(panName.equals("WFG") || panName.equals("ITP") || panName.equals("ETP") || panName.equals("IPM") || panName.equals("LOG"));
		// 設定顯示IO功能的面板(SAVE等功能面版)是否顯示
		panTableLog.setVisible(panOIToolBar.isVisible());
		if (app.ConnectOK) {
			// 顯示IO功能的面板中,依必需要功能面板顯示出來
			cardLayoutTableLog.show(panTableLog, panName);
		}
	}

	private static void setButsEnable(boolean isRuning, boolean isRunE) {
		// The instance comes from PanWaveFormGenerator.getInstance(), not from the panWFG field,
		// because this method is static.
		PanWaveFormGenerator panWFG = PanWaveFormGenerator.getInstance();

		// 執行命令時,不可按SET或READ等按扭設定
		cpts.butSetVCO.setEnabled(!isRuning);
		cpts.butMSet.setEnabled(!isRuning);
		cpts.butMRead.setEnabled(!isRuning);
		cpts.butEClear.setEnabled(!isRuning);
		cpts.butSetOK.setEnabled(!isRuning);
		cpts.txtCycleE.setEditable(!isRuning);
		// 執行中時停用WFG的設定按鈕
		panWFG.butSetFuncABC.setEnabled(!isRuning);
		panWFG.butSetABCSelect.setEnabled(!isRuning);
		panWFG.butSetTime.setEnabled(!isRuning);
		// While ETP runs, only the WFG Run button is locked. When isRunE is false, the ABC tables,
		// recalls and the ETP Run button follow isRuning instead.
		if (isRunE) {
			panWFG.butRun.setEnabled(!isRuning);
		} else {
			// 執行中時不可設定ABC,也不可執行ETP
			panWFG.tableABC.setEnabled(!isRuning);
			panWFG.tableTime.setEnabled(!isRuning);
			panWFG.rbutA.setEnabled(!isRuning);
			panWFG.rbutB.setEnabled(!isRuning);
			panWFG.rbutC.setEnabled(!isRuning);
			panWFG.cmbRun.setEnabled(!isRuning);
			cpts.butERun.setEnabled(!isRuning);
		}
	}

}
