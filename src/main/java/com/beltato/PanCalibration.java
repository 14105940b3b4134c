/*
 * Provides the power-supply calibration tab, which is a password-gated panel. It walks the user
 * through measured voltage and current set points, then restarts the device. A CardLayout at the
 * bottom switches between four pages: password entry, a settings page, calibration controls and a
 * reboot countdown. Buttons share one dispatcher that picks a device protocol by whether the model
 * name starts with "SDP" and sends its commands through Conn.futComm. Each table's Output column
 * holds a "?" on the step being measured, and Next moves that marker through the voltage rows and
 * then the current rows. The APP flags isRunerAutoAccess and isCalibration are switched off and on
 * around each calibration or reboot.
 */
package com.beltato;

import static com.beltato.FrmPSCS.lang;

import com.beltato.comm.Conn;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Two tables show the set point in column 1 and the value the user measured in column 2. Below
 * them sit the input row and the card pages.
 */
public class PanCalibration extends JPanel {

	private static final long serialVersionUID = 1L;
	JTabbedPane panTab = null;
	public JTable tableV = null;
	public JTable tableC = null;
	public DefaultTableModel dtmV = null;
	public DefaultTableModel dtmC = null;
	JLabel labInput = new JLabel(lang.getString("Lang_Input_actual_Voltage(V)")); // 輸入電壓實際值
	JLabel labRebootPress = new JLabel(""); // 重開機中...
	JTextField txtInput = new JTextField(10);
	MyButton butNext = new MyButton(lang.getString("Lang_Next"));// 下一步
	MyButton butStartCalibration = new MyButton(lang.getString("Lang_Start_calibration")); // 開始校正
	MyButton butStartCancel = new MyButton(lang.getString("Lang_Cancel")); // 取消
	MyButton butCancel = new MyButton(lang.getString("Lang_Cancel"));// 取消
	MyButton butFinish = new MyButton(lang.getString("Lang_Finish")); // 完成
	MyButton butPasswdEnter = new MyButton(lang.getString("Lang_Enter_Password")); // 輸入密碼
	MyButton butPasswdChange = new MyButton(lang.getString("Lang_Change_Password")); // 更換密碼
	MyButton butRecovery = new MyButton(lang.getString("Lang_Recovery_Default")); // 恢復原廠預設

	PowerSupply ps = PowerSupply.getInstance();
	/**
	 * Index of the Output column, where typed measurements and the "?" step marker are written.
	 */
	int column = 2;
	// 畫面
	CardLayout layoutCard = new CardLayout();
	JPanel panCards = new JPanel(layoutCard);
	JPanel panCardPage0EnterPasswd = new JPanel(); // 輸入密碼
	JPanel panCardPage1Setting_CSR = new JPanel(); // 設定 ::  更換密碼+恢復原廠+開始校正+返回
	JPanel panCardPage2Calibration = new JPanel(); // 開始校正

	JPanel panCardPage3RebootPress = new JPanel(); // "機器重啟中..."

	/**
	 * Builds the whole UI at construction, so the panel is usable as soon as it is added to the
	 * tab pane.
	 */
	PanCalibration(JTabbedPane tabbedPane) {
		setName("CAL");
		panTab = tabbedPane;
		initUI();
	}

	private void initUI() {
		setLayout(new BorderLayout());
		JPanel panCenter = new JPanel(new BorderLayout());
		JPanel panCenterVC = new JPanel(new GridLayout(1, 2));
		JPanel panTxtBut = new JPanel();
		JPanel panSartFinish = new JPanel();
		// Each table starts with four rows holding only the step number. The CPS path fills these
		// rows in place, while the SDP path rebuilds them from the device's reported point count.
		Object[][] dataV = { { 1 }, { 2 }, { 3 }, { 4 } };
		Object[][] dataC = { { 1 }, { 2 }, { 3 }, { 4 } };
		String[] fieldsV = { lang.getString("Lang_Step"), lang.getString("Lang_Setting") + "(V)", lang.getString("Lang_Output") };
		String[] fieldsC = { lang.getString("Lang_Step"), lang.getString("Lang_Setting") + "(A)", lang.getString("Lang_Output") };
		// 第一頁element
		panCardPage0EnterPasswd.add(butPasswdEnter);
		// 第二頁element
		panCardPage1Setting_CSR.add(butPasswdChange);
		panCardPage1Setting_CSR.add(butRecovery);
		panCardPage1Setting_CSR.add(butStartCalibration);
		panCardPage1Setting_CSR.add(butStartCancel);
		// 第三頁element
		panCardPage2Calibration.add(panSartFinish);
		// 第四頁 重開機中
		panCardPage3RebootPress.add(labRebootPress);
		// add to panCards
		panCards.add(panCardPage0EnterPasswd, "page0");
		panCards.add(panCardPage1Setting_CSR, "page1");
		panCards.add(panCardPage2Calibration, "page2");
		panCards.add(panCardPage3RebootPress, "page3");
		// Starts on the password page, so calibration, recovery and password change are reachable
		// only after a correct password.
		layoutCard.show(panCards, "page0");
		
		dtmV = new DefaultTableModel(dataV, fieldsV);
		dtmC = new DefaultTableModel(dataC, fieldsC);
		tableV = new JTable(dtmV);
		tableC = new JTable(dtmC);
		// 格線置中
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		tableV.setDefaultRenderer(Object.class, renderer);
		tableC.setDefaultRenderer(Object.class, renderer);
		tableV.setGridColor(ps.gridLineColor);
		tableV.setShowGrid(true);
		tableC.setGridColor(ps.gridLineColor);
		tableC.setShowGrid(true);
		// 註冊元件
		panTxtBut.setPreferredSize(new Dimension(40, 40));
		labInput.setVisible(false);
		txtInput.setVisible(false);
		butNext.setVisible(false);
		butNext.setEnabled(false);
		butCancel.setVisible(false);
		butFinish.setVisible(false);
		panCenterVC.add(new JScrollPane(tableV));
		panCenterVC.add(new JScrollPane(tableC));
		panTxtBut.add(labInput);
		panTxtBut.add(txtInput);
		panTxtBut.add(butNext);
		panCenter.add(panCenterVC);
		panCenter.add(panTxtBut, BorderLayout.SOUTH);
		panSartFinish.add(butCancel);
		panSartFinish.add(butFinish);

		this.add(panCenter);
		this.add(panCards, BorderLayout.SOUTH);

		listener();
	}

	private void listener() {
		butNext.addActionListener(new MyActionListener());
		butStartCalibration.addActionListener(new MyActionListener());
		butStartCancel.addActionListener(new MyActionListener());
		butCancel.addActionListener(new MyActionListener());
		butFinish.addActionListener(new MyActionListener());
		butPasswdEnter.addActionListener(new MyActionListener());
		butPasswdChange.addActionListener(new MyActionListener());
		butRecovery.addActionListener(new MyActionListener());
		// Next is enabled only while the input holds non-blank text, so whitespace alone cannot
		// advance a step.
		txtInput.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent e) {
				butNext.setEnabled(txtInput.getText().trim().length() > 0);
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				butNext.setEnabled(txtInput.getText().trim().length() > 0);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				butNext.setEnabled(txtInput.getText().trim().length() > 0);
			}
		});
		txtInput.addKeyListener(new DigitKeyAdapter(EnmDataType.FLOAT, 2));
		// Only the Output column gets ColumnRenderer, so only the "?" marker turns red. The other
		// columns keep the plain centred renderer.
		tableV.getColumn(tableV.getColumnName(column)).setCellRenderer(new ColumnRenderer());
		tableC.getColumn(tableC.getColumnName(column)).setCellRenderer(new ColumnRenderer());
	}

	/**
	 * A separate instance is registered on each button, so the line field is per button. All
	 * instances share the Conn singleton.
	 */
	class MyActionListener implements ActionListener {
		Conn conn = Conn.getInstance();
		String line = null;

		@Override
		public void actionPerformed(ActionEvent e) {
			// 設定::開始校正
			if (butStartCalibration.equals(e.getSource())) {
				if (tableV.getRowCount() == 0 || tableV.getRowCount() == 0) 
					return;
				
				int re = JOptionPane.showConfirmDialog(null, lang.getString("Lang_Confirm_Calibration"), null, JOptionPane.YES_NO_OPTION);
				// Only Yes starts calibration; No and closing the dialog leave it.
				if (re != JOptionPane.YES_OPTION)
					return;
							
				// 校正 :: 開始校正
				layoutCard.show(panCards, "page2");
				// Set before the device is contacted. Every path that ends calibration sets them
				// back.
				APP.getInstance().isRunerAutoAccess = false;
				APP.getInstance().isCalibration = true;
				PanLCD.getInstance().repaint();
				// 休止一下給LCD更新畫面
				try {
					Thread.sleep(500);
				} catch (InterruptedException e1) {
				}
				String line = null;
				if (ps.getModel().startsWith("SDP")) { // START: sdp
					// The set points go into device commands, which take '.' as decimal point.
					NumberFormat df = NumberFormat.getInstance(Locale.ENGLISH);
					df.setMaximumFractionDigits(2); // 小數2位
					df.setMinimumFractionDigits(2); // 小數2位
					dtmV.setRowCount(0);
					// The point count comes from the device. A reply that is not a plain integer
					// makes parseInt throw a NumberFormatException out of the handler.
					int rowCountV = Integer.parseInt(conn.futComm("CAL:VOLT:NUM?"));
					for (int row = 0; row < rowCountV; row++) {
						// Set points split the maximum evenly by step and cut to a whole number
						// before formatting. For example, a maximum of 20 over 4 points gives
						// "5.00", "10.00", "15.00" and "20.00".
						float fv = (int) (ps.getMax().getVolt() / rowCountV * (row + 1));
						Object[] obj = { row + 1, df.format(fv) };
						dtmV.addRow(obj);
					}
					dtmC.setRowCount(0);
					int rowCountC = Integer.parseInt(conn.futComm("CAL:CURR:NUM?"));
					for (int row = 0; row < rowCountC; row++) {
						float fc = (int) (ps.getMax().getCurr() / rowCountC * (row + 1));
						Object[] obj = { row + 1, df.format(fc) };
						dtmC.addRow(obj);
					}
					
					// 開輸出
					conn.futComm("OUTP ON");
					ps.setOutput(true);
					try {Thread.sleep(50);} catch (InterruptedException e1) {}
					
					conn.futComm("CAL ON");
					// Drives the first voltage set point, so the user can measure it before
					// pressing Next.
					conn.futComm("VOLT " + tableV.getValueAt(0, 1).toString() + "V"); // 設定預設值
					// 輸出電壓
					butStartCalibration.setVisible(false);
					labInput.setVisible(true);
					txtInput.setVisible(true);
					butNext.setVisible(true);
					butCancel.setVisible(true);
					tableV.setValueAt("?", 0, column);
					txtInput.setText(tableV.getValueAt(0, 1).toString());
					// The + 1 is string concatenation, so the label shows the step text directly
					// followed by the digit.
					labInput.setText(lang.getString("Lang_Step")+1 + ": " + lang.getString("Lang_Input_actual_Voltage(V)"));
					txtInput.requestFocus();			
					
					return;
					
				} else  { // cps
					// The CPS sequence proceeds only while each reply contains the expected token.
					// Any miss falls through to the check below, which restores the settings page.
					if ((line = conn.futComm("ENCC")).indexOf("OK") >= 0) {

						// 恢復原廠預設值
						line = conn.futComm("RVCP"); // 恢復原厂默认值
							line = conn.futComm("GEVP"); // 讀電壓值
							// The reply must have at least 16 characters before "OK". Each table
							// row reads its own 4-character field from the start, which
							// func.getFloat turns into a value that is divided by 100.
							if (line.indexOf("OK") >= 16) {
								for (int row = 0; row < tableV.getRowCount(); row++) {
									float f = func.getFloat(line.substring(row * 4, row * 4 + 4)) / 100;
									tableV.setValueAt(FrmPSCS.df2.format(f), row, 1);
									// Clears any earlier measurements, so no stale "?" is left for
									// the Next search to find.
									tableV.setValueAt(null, row, 2);
								}
								line = conn.futComm("GECP"); // 讀電流值
								if (line.indexOf("OK") >= 16) {
									for (int row = 0; row < tableC.getRowCount(); row++) {
										float f = func.getFloat(line.substring(row * 4, row * 4 + 4)) / 100;
										tableC.setValueAt(FrmPSCS.df2.format(f), row, 1);
										tableC.setValueAt(null, row, 2);
									}

									line = conn.futComm("SCAL"); // 開始校正
									// The device answers SCAL with a voltage prompt when it is
									// ready. Only then are the inputs shown.
									if (line.indexOf("VOL") >= 0) {
										// 校正 :: 輸入電壓
										butStartCalibration.setVisible(false);
										labInput.setVisible(true);
										txtInput.setVisible(true);
										butNext.setVisible(true);
										butCancel.setVisible(true);
										tableV.setValueAt("?", 0, column);
										txtInput.setText(tableV.getValueAt(0, 1).toString());
										labInput.setText(lang.getString("Lang_Step")+1 + ": " + lang.getString("Lang_Input_actual_Voltage(V)"));

										txtInput.requestFocus();
									}

								}
							}

						}
					// Calibration did not start (ENCC refused, a short reply or no voltage prompt):
					// back to the setting page, with auto access on again.
					if (!butNext.isVisible()) {
						layoutCard.show(panCards, "page1");
						APP.getInstance().isRunerAutoAccess = true;
						APP.getInstance().isCalibration = false;
					}
					return;// END: cps
				}

			}// end if butStartCalibration

			// 設定:: 返回
			else if (butStartCancel.equals(e.getSource())) {
				layoutCard.show(panCards, "page0");
			}

			// 校正 :: 下一步
			else if (butNext.equals(e.getSource())) {
				float f = func.getFloat(txtInput.getText());
				// The CPS protocol takes the entry as a 4-digit count of hundredths. For example,
				// 5.5 becomes "0550".
				String strf = String.format("%04d", (int) (f * 100));

				// The voltage table is searched first, and the current table only when no voltage
				// row holds "?". So every voltage step comes before any current step.
				for (int row = 0; row < tableV.getRowCount(); row++) {
					if (tableV.getValueAt(row, column) != null) {
						if (tableV.getValueAt(row, column).equals("?")) {

							// start:: sdp
							if (ps.getModel().startsWith("SDP")) {
								// Reads the device's own measurement and strips the unit. It is
								// sent back together with the set point and the user's value.
								String cal = conn.futComm("MEAS:VOLT?");
								cal = cal.replace("mV", "");
								conn.futComm("CAL:LEV P" + (row+1));
								// For example, row 0 with set point 5.00 and an entry of 5.5 sends
								// "CAL:LEV P1" and then "CAL:VOLT 5.00V,5500mV," followed by the
								// measured text.
								conn.futComm("CAL:VOLT " + tableV.getValueAt(row, 1).toString() + "V,"
										+ (int)(func.getFloat(txtInput.getText()) * 1000) + "mV," + cal);
								
								// 更新表格
								tableV.setValueAt(txtInput.getText(), row, column);
								if (row < tableV.getRowCount() - 1) {
									tableV.setValueAt("?", row + 1, column);
									conn.futComm("VOLT " + tableV.getValueAt(row + 1, 1).toString() + "V");
									labInput.setText(lang.getString("Lang_Step")+(row+2) + ": " + lang.getString("Lang_Input_actual_Voltage(V)"));
									txtInput.setText(tableV.getValueAt(row + 1, 1).toString());
								} else {
									tableC.setValueAt("?", 0, column);
									// After the last voltage point, voltage is set to 5 V. The
									// first current set point is then applied before the user
									// switches to measuring current.
									conn.futComm("VOLT 5V");
									conn.futComm("CURR " + tableC.getValueAt(0, 1).toString() + "A");
									labInput.setText(lang.getString("Lang_Step")+1 + ": " + lang.getString("Lang_Input_actual_Current(A)"));
									txtInput.setText(tableC.getValueAt(0, 1).toString());
								}
							} //end if
							else { // cps
								line = conn.futComm("CALV" + strf);
								// The table advances only when the reply asks for the next voltage
								// or current. Otherwise the "?" stays put and the same step can be
								// retried.
								if (line.indexOf("VOL?") >= 0 || line.indexOf("CUR?") >= 0) {
									// 更新表格
									tableV.setValueAt(txtInput.getText(), row, column);
									if (row < tableV.getRowCount() - 1) {
										tableV.setValueAt("?", row + 1, column);
										labInput.setText(lang.getString("Lang_Step")+(row+2) + ": " + lang.getString("Lang_Input_actual_Voltage(V)"));
										txtInput.setText(tableV.getValueAt(row + 1, 1).toString());
									} else {
										tableC.setValueAt("?", 0, column);
										labInput.setText(lang.getString("Lang_Step")+1 + ": " + lang.getString("Lang_Input_actual_Current(A)"));
										txtInput.setText(tableC.getValueAt(0, 1).toString());
									}
								}
							}

							// Returns after one step, so a single press handles exactly one marked
							// row.
							txtInput.requestFocus();
							return;

						}
					}
				}

				for (int row = 0; row < tableC.getRowCount(); row++) {
					if (tableC.getValueAt(row, column) != null) {
						if (tableC.getValueAt(row, column).equals("?")) {
							
							if (ps.getModel().startsWith("SDP")) {
								String cal = conn.futComm("MEAS:CURR?");
								cal = cal.replace("mA", "");
								conn.futComm("CAL:LEV P" + (row+1));
								conn.futComm("CAL:CURR " + tableC.getValueAt(row, 1).toString() + "A,"
										+ (int)(func.getFloat(txtInput.getText()) * 1000) + "mA," + cal);
								
								// 更新表格
								tableC.setValueAt(txtInput.getText(), row, column);
								if (row < tableC.getRowCount() - 1) {
									tableC.setValueAt("?", row + 1, column);
									conn.futComm("CURR " + tableC.getValueAt(row + 1, 1).toString() + "A");
									txtInput.setText(tableC.getValueAt(row + 1, 1).toString());
									labInput.setText(lang.getString("Lang_Step")+(row+2) + ": " + lang.getString("Lang_Input_actual_Current(A)"));
									txtInput.requestFocus();
								} else {
									// 最後一筆，發送CAL:SAV保存
									conn.futComm("CAL:SAV");
									
									labInput.setVisible(false);
									txtInput.setText(null);
									txtInput.setVisible(false);
									butNext.setVisible(false);
									butCancel.setVisible(false);
									butFinish.setVisible(true);
								}
							
							} // end if				
							else {							
								line = conn.futComm("CALC" + strf);
								// DONE or CUR? marks acceptance. Any other reply leaves the step
								// unchanged.
								if (line.indexOf("CUR?") >= 0 || line.indexOf("DONE") >= 0) {
									// 更新表格
									tableC.setValueAt(txtInput.getText(), row, column);
									if (row < tableC.getRowCount() - 1) {
										tableC.setValueAt("?", row + 1, column);
										txtInput.setText(tableC.getValueAt(row + 1, 1).toString());
										labInput.setText(lang.getString("Lang_Step")+(row+2) + ": " + lang.getString("Lang_Input_actual_Current(A)"));
										txtInput.requestFocus();
									} else {
										labInput.setVisible(false);
										txtInput.setText(null);
										txtInput.setVisible(false);
										butNext.setVisible(false);
										butCancel.setVisible(false);
										butFinish.setVisible(true);
									}
								}
							}
							
							return;
						}
					}
				}

			}// end if butNext

			
			// 設定:: 輸入密碼
			else if (butPasswdEnter.equals(e.getSource())) {
				// The typed text must exactly equal the string from db.getPasswd() to open the
				// settings page. Cancel or a wrong entry leaves the page unchanged.
				JPasswordField txtPasswd = new JPasswordField();
				Object[] message = { lang.getString("Lang_Enter_Password"), txtPasswd };
				if (JOptionPane.showConfirmDialog(null, message, lang.getString("Lang_Enter_Password"), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
					String strPasswd = String.valueOf(txtPasswd.getPassword());
					String dbPasswd = db.getPasswd();
					if (strPasswd.equals(dbPasswd)) {
						layoutCard.show(panCards, "page1");
					} else {						
						JOptionPane.showMessageDialog(null, lang.getString("Lang_Password_error"),
								lang.getString("Lang_Enter_Password"), JOptionPane.ERROR_MESSAGE); // 密碼錯誤
					}
					
				}

			}
			// 設定:: 更換密碼
			else if (butPasswdChange.equals(e.getSource())) {
				JPasswordField txtNewPasswd = new JPasswordField();
				JPasswordField txtReNewPasswd = new JPasswordField();
				Object[] message = { lang.getString("Lang_Enter_new_password"), txtNewPasswd, lang.getString("Lang_Re-enter_new_password"),
						txtReNewPasswd };
				if (JOptionPane.showConfirmDialog(null, message, lang.getString("Lang_Change_Password"), JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
					String strNewPasswd = String.valueOf(txtNewPasswd.getPassword());
					String strReNewPasswd = String.valueOf(txtReNewPasswd.getPassword());
					// A new password is stored only when it is non-empty and both entries match.
					// Otherwise an error shows and nothing changes.
					if (strNewPasswd != null && strNewPasswd.length() > 0 && strNewPasswd.equals(strReNewPasswd)) {
						db.setPasswd(strNewPasswd);
					} else {						
						JOptionPane.showMessageDialog(null, lang.getString("Lang_Password_error"), lang.getString("Lang_Change_Password"),
								JOptionPane.ERROR_MESSAGE); // 密碼有誤
					}
				}
			}

			// 校正::恢復原廠設定值
			else if (butRecovery.equals(e.getSource())) {
				// Recovery runs on the background reboot thread, so its device commands and
				// countdown do not block the button handler.
				page3RebootStart("recoveryAndReboot");
			}

			// 校正 :: 完成校正
			else if (butFinish.equals(e.getSource()) || butCancel.equals(e.getSource())) {
				
				// Finish and Cancel share this path. Both leave calibration mode and then run the
				// same reboot countdown.
				if (ps.getModel().startsWith("SDP")) { //sdp
					conn.futComm("CAL OFF");
				} else {
					// 重設校正值
					line = conn.futComm("RSET");
				}
				
				labInput.setVisible(false);
				txtInput.setText(null);
				txtInput.setVisible(false);
				butNext.setVisible(false);
				butStartCalibration.setVisible(true);
				butCancel.setVisible(false);
				butFinish.setVisible(false);
				APP.getInstance().isRunerAutoAccess = true;
				APP.getInstance().isCalibration = false;
				// 重開機
				page3RebootStart("reboot");
				
			}

		}

	}

	/**
	 * Runs the page-3 sequence on a new thread. It optionally restores defaults, counts down
	 * APP.rebootTimeMS, then clears the flags and returns to the password page.
	 */
	private void page3RebootStart(String action) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				layoutCard.show(panCards, "page3");
				APP.getInstance().isRunerAutoAccess = false;
				APP.getInstance().isCalibration = true;
				if (action.equals("recoveryAndReboot")) {
					labRebootPress.setText(lang.getString("Lang_Recovery") + "...");
					PanLCD.getInstance().repaint();
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					// 重設校正值
					if (ps.getModel().startsWith("SDP")) {
						Conn.getInstance().futComm("CAL:INI");
					} else {
						// The CPS restore sends ENCC, RVCP and RSET in that order, with a short
						// pause after each command.
						Conn.getInstance().futComm("ENCC");
						try {
							Thread.sleep(20);
						} catch (InterruptedException e1) {
						}
						Conn.getInstance().futComm("RVCP"); // 恢復原廠
						try {
							Thread.sleep(20);
						} catch (InterruptedException e1) {
						}
						Conn.getInstance().futComm("RSET"); // 重設參數
						try {
							Thread.sleep(20);
						} catch (InterruptedException e1) {
						}
					}
				}

				// 顯示倒數重開機秒數
				long startTime = (new Date()).getTime();
				long totalMillis = APP.getInstance().rebootTimeMS;
				long elapsed= 0;
				while (totalMillis - elapsed > 0) {
					// The cast applies to the remaining time before dividing. For example, 10000
					// ms left shows 10s and 9800 ms shows 9s. A total of zero or less skips the
					// loop entirely.
					int remain = (int) (totalMillis - elapsed) / 1000;
					labRebootPress.setText(lang.getString("Lang_The_machine_is_rebooting") + " (" + remain + "s)");
					elapsed = (new Date()).getTime() - startTime;
					try {
						// Polls every 200 ms, so the shown seconds can lag by up to that much.
						TimeUnit.MILLISECONDS.sleep(200);
					} catch (Exception e) {
					}
				}
				labRebootPress.setText("");
				APP.getInstance().isRunerAutoAccess = true;
				APP.getInstance().isCalibration = false;
				// Returns to the password page, so a new password entry is needed after each
				// reboot.
				layoutCard.show(panCards, "page0");
			}
		}).start();

	}

	// 顏色切換為紅色
	class ColumnRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;
		float level;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			setHorizontalAlignment(SwingConstants.CENTER);
			// Non-null values are cast to String. "?" is drawn red and anything else black, while
			// null cells keep the previous foreground.
			if (value != null) {
				String strVal = (String) value;
				setForeground(strVal.equals("?") ? Color.RED : Color.BLACK);
			}
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

}
