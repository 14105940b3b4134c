/*
 * Swing panel that walks the user through a firmware update of a serially connected device in
 * three steps: choosing a file, sending it, and showing the result. One card layout swaps a single
 * start button for the update view, and a second card layout inside that view shows one page per
 * step while Process highlights the matching step label. Start asks the device over Conn to enter
 * update mode, raises the port speed, reads the hex text file and hands it to a background thread
 * that sends it frame by frame and then counts down a reboot wait. Two APP flags, factory mode and
 * update mode, are shared between the buttons and that thread: clearing update mode stops the
 * transfer, and finishing or cancelling restores 9600 baud and clears both flags.
 */
package com.beltato;

import com.beltato.comm.Conn;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

public class PanUpdateFirmware extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Command-line arguments; when non-null the panel opens straight on the update view, and
	 * Finish closes the port and exits the program instead of returning to the start button.
	 */
	String[] args = null;
	
	/**
	 * Switches panContainer between the "panInit" and "panUF" cards.
	 */
	CardLayout layoutCard0 = new CardLayout();
	/**
	 * Switches panRight between the step pages named "0", "1" and "2"; it is driven through
	 * Process.setProcessIndex.
	 */
	CardLayout layoutCard1 = new CardLayout();

	// 第一层容器
	JPanel panInit = new JPanel(); // 初始状态的容器
	JPanel panUF = new JPanel(new BorderLayout()); // 固件更新过程
	JPanel panContainer = new JPanel(layoutCard0); // 切换初始状态和固件更新过程

	// 第二层容器 
	JPanel panRight = new JPanel(layoutCard1);
	
    // 第三层容器 panRight的组件
	JPanel[] panPage = new JPanel[3]; // load file process update_result
	JPanel[] panLeftRow = new JPanel[3]; // 左面的按顺序
	Process process;
	JProgressBar bar = new JProgressBar();
	
	/**
	 * Step labels on the left; index i matches page "i", so Process can colour the current one.
	 */
	JLabel[] labLeft = new JLabel[3];
	JPanel panProcess = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
	JPanel panResult = new JPanel(new FlowLayout(FlowLayout.CENTER, 0, 15));
	JLabel labReturn  = new JLabel("");
	
	// left
	JButton butUpdateFirmware;
	// Page0
	JButton butLoadFile;
	JButton butStart;
	JButton butCancel0;
	/**
	 * When ticked, Start skips the two device commands that switch into update mode and goes
	 * straight to the file transfer.
	 */
	JCheckBox chkIsFactoryMode = new JCheckBox(FrmPSCS.lang.getString("Lang_Factory_mode"));
	/**
	 * Not editable, so it is filled only by the file chooser or the second argument; its document
	 * listener enables Start.
	 */
	JTextField txtFilePath = new JTextField();
	// Page1
	JButton butCancel1;
	// Page2
	JButton butFinish;
	
	/**
	 * Shared singleton whose factory-mode and update-mode flags and reboot time are read and
	 * written from both the UI thread and the transfer thread.
	 */
	private APP app = APP.getInstance();
	
	PanUpdateFirmware(String[] args) {
		this.args = args;
		
		labLeft[0] = new MyLabelL(FrmPSCS.lang.getString("Lang_Load_file"));
		labLeft[1] = new MyLabelL(FrmPSCS.lang.getString("Lang_Update_process"));
		labLeft[2] = new MyLabelL(FrmPSCS.lang.getString("Lang_Update_result"));
		
		// initUI must run before the argument handling below, because it creates process and the
		// buttons that block uses.
		initUI();

		if (this.args != null) {
			if (this.args.length > 0) {
				// The port is set before anything else talks to Conn.
				Conn.getInstance().setCommPort(this.args[0]); // 先设置串口号
			}
			
			if (this.args.length > 1) {
				// setText fires the document listener, which also enables Start when the path is
				// non-empty.
				txtFilePath.setText(this.args[1]);
			}
			
			process.setProcessIndex(0);
			layoutCard0.show(panContainer, "panUF");
			butStart.setEnabled(true);
			setHeight(false);
		}
		
	}
	
	private void initUI() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEtchedBorder());

	    //PanUpdateFirmware 
		butUpdateFirmware = new JButton(FrmPSCS.lang.getString("Lang_Update_Firmware"));
		panInit.add(butUpdateFirmware);
		
		panContainer.add(panInit, "panInit");
		panContainer.add(panUF, "panUF");
		layoutCard0.show(panContainer, "panInit");
		
		setHeight(true);
		
		// left
		JSplitPane panJsp = new JSplitPane();
		panUF.add(panJsp);
		panJsp.setDividerSize(2);
		panJsp.setOneTouchExpandable(false);
		
		this.add(panContainer);  
		
		JPanel panLeftTop = new JPanel(new GridLayout(3, 1));
	    panLeftRow[0] = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    panLeftRow[1] = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    panLeftRow[2] = new JPanel(new FlowLayout(FlowLayout.LEFT));
	    panLeftRow[0].add(labLeft[0]);
	    panLeftRow[1].add(labLeft[1]);
	    panLeftRow[2].add(labLeft[2]);
	    panLeftTop.add(panLeftRow[0]);
	    panLeftTop.add(panLeftRow[1]);
	    panLeftTop.add(panLeftRow[2]);
	    
	    // right
	  	panPage[0] = new JPanel(new BorderLayout());
		panPage[1] = new JPanel(new BorderLayout());
		panPage[2] = new JPanel(new BorderLayout());
		panPage[0].setBorder(new EmptyBorder(0, 5, 0, 5));
		panPage[1].setBorder(new EmptyBorder(10, 5, 0, 5));
		panPage[2].setBorder(new EmptyBorder(10, 5, 0, 5));
		panRight.add(panPage[0], "0");
		panRight.add(panPage[1], "1");
		panRight.add(panPage[2], "2"); 
		
		// Page0
		butLoadFile = new JButton(FrmPSCS.lang.getString("Lang_Load_firmware_file"));
		butStart = new JButton(FrmPSCS.lang.getString("Lang_Start_update"));
		
		JPanel panTmpLoadFile = new JPanel(null);
		panTmpLoadFile.setLayout(new BoxLayout(panTmpLoadFile, BoxLayout.Y_AXIS));
		
		JPanel panButLoadFile = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		panButLoadFile.add(butLoadFile);
		panButLoadFile.add(chkIsFactoryMode);
		panTmpLoadFile.add(panButLoadFile);
		txtFilePath.setEditable(false);
		panTmpLoadFile.add(txtFilePath);
		
		panPage[0].add(panTmpLoadFile, BorderLayout.NORTH);
		
		// Start && cancel
		JPanel panBotton = new JPanel();
		butStart.setEnabled(false);
		panBotton.add(butStart);
		butCancel0 = new JButton(FrmPSCS.lang.getString("Lang_Cancel"));
		butCancel0.addActionListener(new ButtonListener("butCancel0"));
		panBotton.add(butCancel0);
		panPage[0].add(panBotton, BorderLayout.SOUTH);
	
		// Page1
		 
		bar.setStringPainted(true);
		bar.setString("");
		panProcess.add(bar);
		panPage[1].add(panProcess);
		
		JPanel panCancel1 = new JPanel();
		butCancel1 = new JButton(FrmPSCS.lang.getString("Lang_Cancel"));
		butCancel1.addActionListener(new ButtonListener("butCancel1"));
		panCancel1.add(butCancel1);
		panPage[1].add(panCancel1, BorderLayout.SOUTH);
		
		// Page2
		butFinish = new JButton(FrmPSCS.lang.getString("Lang_Finish"));
		butFinish.addActionListener(new ButtonListener("butFinish"));
		
		panResult.add(labReturn);

		JPanel panBottonFinish = new JPanel();
		panBottonFinish.add(butFinish);
		
		panPage[2].add(panResult);
		panPage[2].add(panBottonFinish, BorderLayout.SOUTH);
	     
		JPanel panLeft = new JPanel(new BorderLayout());
		panLeft.setBorder(new EmptyBorder(5, 10, 5, 15));
		panLeft.add(panLeftTop, BorderLayout.NORTH);
		panJsp.add(panLeft, JSplitPane.LEFT);
		panJsp.add(panRight, JSplitPane.RIGHT);
		panRight.setBorder(new EmptyBorder(5, 15, 5, 15));

		process = new Process();
		
		// Listener
		butUpdateFirmware.addActionListener(new ButtonListener("butUpdateFirmware"));
		butLoadFile.addActionListener(new ButtonListener("butLoadFile"));
		
		txtFilePath.getDocument().addDocumentListener(new DocumentListener() { // 文件路径发生变化的监听
			@Override
			public void changedUpdate(DocumentEvent event) {
			}

			@Override
			public void insertUpdate(DocumentEvent event) {
				// Only insertions are handled, since the field is only ever set to a whole new
				// path.
				butStart.setEnabled(txtFilePath.getText().length() > 0);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
			}
		});
		
		butStart.addActionListener(new ButtonListener("butStart"));
	}
	
	// 更新固件
	private boolean updateMcuStr(String strFile) {
		// Sends strFile as a series of frames and reports whether the device accepted every one of
		// them.
		Conn comm = Conn.getInstance();
		int reply = 0;
		
		// A file that could not be read leaves nothing to send, which is no update.
		boolean updateOK = strFile.length() > 0;
		final int RETRYNUM = 4;
		
		int index = 0;
		int len = 0; // 每一次一帧数据的长度
		// The bar counts hex characters, not bytes or frames.
		bar.setMaximum(strFile.length());
		
		while (index < strFile.length() && app.isUpdateFirmwareMode()) {
			String scanStr;
			// The first 4 hex characters of a frame give its data byte count; e.g. "0010" is 16
			// bytes, so len = 16 * 2 + 4 = 36 characters, header included, which hexToByte turns
			// into 18 bytes.
			len = Integer.parseInt(strFile.substring(index, index + 4), 16) * 2 + 4;
			scanStr = strFile.substring(index, index + len);
			
			bar.setValue(index); // 更新进度条
			// E.g. index 500 of a 2000-character file shows 25%.
			bar.setString((int) ((float) index / strFile.length() * 100) + "%");
			
			reply = 0;
			boolean currUpdateOK = false;
			// Up to 4 attempts per frame; only a reply of 0x11 counts as accepted, and a frame
			// refused 4 times ends the whole transfer as failed.
			for (int i = 0; i < RETRYNUM; i++) { // 重试次数
				reply = comm.futCommUpdateMode(hexToByte(scanStr));
				if (reply == 0x11) {
					currUpdateOK = true;
					break;
				}
			}
			
			if (currUpdateOK == false) {
				return false;
			}
			
			index += len;
			// After each frame, a cleared factory-mode flag ends the transfer as failed.
			if (app.isFactoryMode() == false) {
				return false;
			}
		}
		
		// The loop also stops when update mode is cleared by Cancel on step 1; that case is
		// reported as failure even if frames were already sent.
		if (app.isUpdateFirmwareMode() == false) {
			return false;
		}
		
		try { // 停留一会儿
			TimeUnit.MILLISECONDS.sleep(400);
		} catch (Exception e) {}
		
		return updateOK;
	}
	
	byte[] hexToByte(String strFile) {
		// Two hex characters per byte; e.g. "1AFF" gives {0x1A, (byte) 0xFF}, which is -1.
		byte[] b = new byte[strFile.length() / 2];
		for (int i = 0; i < strFile.length(); i = i + 2) {
			String str = strFile.substring(i, i + 2);
			b[i / 2] = (byte) Integer.parseInt(str, 16);
		}
		return b;
	}
	
	// 设置界面高度
	void setHeight(boolean isInit) {
		// 30x43 fits the single start button; 300x120 fits the split update view.
		if (isInit) {
			setPreferredSize(new Dimension(30, 43));
		} else {
			setPreferredSize(new Dimension(300, 120));
		}
	}
	
	/**
	 * One instance per button; actionPerformed dispatches on the sourceName given at construction,
	 * so each name must match one of the branches below.
	 */
	class ButtonListener implements ActionListener {
		String sourceName = null;
		/**
		 * Text of the firmware file, read by the Start branch and passed on to the transfer
		 * thread.
		 */
		String strFile = null;
		
		ButtonListener(String sourceName) {
			this.sourceName = sourceName;
		}
		
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if ("butUpdateFirmware".equals(sourceName)) {
				// Each time the update view is opened it starts again on step 0.
				process.setProcessIndex(0);
				layoutCard0.show(panContainer, "panUF");
				setHeight(false);
			} else if ("butLoadFile".equals(sourceName)) {
				JFileChooser fc = new JFileChooser();
				FileNameExtensionFilter filter = new FileNameExtensionFilter("*.enc", "enc");
				fc.setFileFilter(filter);
				fc.setDialogTitle("Open File");
				int flag = 0;
				try {
					flag = fc.showOpenDialog(new JFrame());
				} catch (HeadlessException heade) {}
				
				if (flag == JFileChooser.APPROVE_OPTION) {
					txtFilePath.setText(fc.getSelectedFile().getPath());
				}
			} else if ("butStart".equals(sourceName)) {
				// Confirm
				int re = JOptionPane.showConfirmDialog(null, FrmPSCS.lang.getString("Lang_Confirm_Update"), null, 
					    JOptionPane.YES_NO_OPTION); 
				// Only Yes starts the update; No and closing the dialog leave it.
				if (re != JOptionPane.YES_OPTION) {
					return;
				}
				
				// Factory mode is raised before the commands and cleared again below if the device
				// refuses one.
				app.setFactoryMode(true);
				
				boolean flag = true;
				String str;
				try {
					TimeUnit.MILLISECONDS.sleep(100);
				} catch (Exception e) {}
				if (chkIsFactoryMode.isSelected() == false) {
					// The reply must end with "OK"; any other reply stops the sequence.
					str = Conn.getInstance().futComm("SEWM0KYW@8$");
					if (str.endsWith("OK") == false) {
						flag = false;
					}
				}
				
				if (flag) {
					try {
						TimeUnit.MILLISECONDS.sleep(100);
					} catch (Exception e) {}
					if (chkIsFactoryMode.isSelected() == false) {
						str = Conn.getInstance().futComm("UPFW");
						if (str.endsWith("OK") == false) {
							flag = false;
						}
					}
					
					if (flag) {
						app.setUpdateFirmwareMode(true);
						// The transfer runs at 19200 baud; each path back to the start button, and
						// the end of the transfer thread, sets 9600 again.
						Conn.getInstance().setCommPortSpeed(19200);
						
						layoutCard0.show(panContainer, "panUF");
						process.setProcessIndex(1);
						
						// Lines are joined without line breaks, so a frame may span lines in the
						// file; a read error leaves whatever text was read before it.
						String line = "", file_path = txtFilePath.getText();
						strFile = "";
						try {
							File file = new File(file_path);
							BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
							while ((line = br.readLine()) != null) {
								strFile += line;
							}
							br.close();
						} catch (Exception e) {}
						
						// The transfer runs off the event thread so the UI stays responsive; it
						// waits 1 s before the first frame.
						new Thread(new Runnable() {
							public void run() {
								try {
									TimeUnit.MILLISECONDS.sleep(1000);
								} catch (Exception e) {}
								boolean isUpdateOK;
								try {
									isUpdateOK = updateMcuStr(strFile);
								} catch (Exception e) {
									// A truncated or malformed file ends the transfer as failed.
									isUpdateOK = false;
								}
								
								try {
									TimeUnit.MILLISECONDS.sleep(400);
								} catch (Exception e) {}
								
								bar.setValue(0);
								bar.setString(null);
								process.setProcessIndex(2);
								
								labReturn.setForeground(isUpdateOK ? new Color(0, 140, 0) : Color.RED);
								// Finish stays disabled until the countdown ends and port speed
								// and flags are reset, so it cannot exit or return during the
								// wait.
								butFinish.setEnabled(false);
								long startTime = new Date().getTime();
								
								long timeWait = app.rebootTimeMS;
								long delay = 0;
								while (timeWait - delay > 0) {
									// Whole seconds left, rounded down; e.g. with rebootTimeMS
									// 5000 and 1200 ms elapsed, remain is 3800 / 1000 = 3. The
									// label is refreshed about every 200 ms.
									int remain = (int) (timeWait - delay) / 1000;
									if (isUpdateOK) {
										labReturn.setText(FrmPSCS.lang.getString("Lang_Update_successed") + " " + FrmPSCS.lang.getString("Lang_The_machine_is_rebooting") + " (" + remain + "s)");
									} else {
										labReturn.setText(FrmPSCS.lang.getString("Lang_Update_fail") + " " + FrmPSCS.lang.getString("Lang_The_machine_is_rebooting") + " (" + remain + "s)");
									}
									
									delay = new Date().getTime() - startTime;
									try {
										TimeUnit.MILLISECONDS.sleep(200);
									} catch (Exception e) {}
								}
								labReturn.setText(isUpdateOK ? FrmPSCS.lang.getString("Lang_Update_successed") : FrmPSCS.lang.getString("Lang_Update_fail"));
								
								Conn.getInstance().setCommPortSpeed(9600);
								app.setFactoryMode(false);
								app.setUpdateFirmwareMode(false);
								
								butFinish.setEnabled(true);
							}
						}).start();
					}
				}
				// A command the supply refused ends the sequence: factory mode is cleared and the
				// user is told.
				if (flag == false) {
					app.setFactoryMode(false);
					JOptionPane.showMessageDialog(null, FrmPSCS.lang.getString("Lang_Update_fail"), null, JOptionPane.ERROR_MESSAGE);
				}
				
			} else if ("butCancel0".equals(sourceName)) {
				// Cancel on step 0 returns to the start button and resets speed and both flags.
				layoutCard0.show(panContainer, "panInit");
				setHeight(true);
				Conn.getInstance().setCommPortSpeed(9600);
				app.setFactoryMode(false);
				app.setUpdateFirmwareMode(false);
			} else if ("butCancel1".equals(sourceName)) {
				// Only clears the flag; updateMcuStr sees it before the next frame and returns
				// false, and the transfer thread then shows the result page as a failure.
				app.setUpdateFirmwareMode(false);
			} else if ("butFinish".equals(sourceName)) {
				// When launched with arguments, Finish ends the program after closing the port.
				if (args != null) {
					Conn.getInstance().close();
					System.exit(0);
				}
				
				layoutCard0.show(panContainer, "panInit");
				setHeight(true);
				Conn.getInstance().setCommPortSpeed(9600);
				app.setFactoryMode(false);
				app.setUpdateFirmwareMode(false);
			}
		}
		
	}
	
	/**
	 * Left-aligned label used for the step names.
	 */
	class MyLabelL extends JLabel {
		private static final long serialVersionUID = 1L;
		
		MyLabelL(String txt) {
			setText(txt);
			setHorizontalAlignment(SwingConstants.LEFT);
		}
	}
	
	/**
	 * Right-aligned counterpart of MyLabelL.
	 */
	class MyLabelR extends JLabel {
		private static final long serialVersionUID = 1L;
		
		MyLabelR(String txt) {
			setText(txt);
			setHorizontalAlignment(SwingConstants.RIGHT);
		}
	}
	
	/**
	 * Current step of the update: 0 load file, 1 transfer, 2 result.
	 */
	class Process {
		private int processIndex = 0;

		public int getProcessIndex() {
			return processIndex;
		}

		public void setProcessIndex(int processIndex) {
			// Expects 0 to 2; the current step's label turns red, the others black, and the right
			// side shows the page with the same number.
			this.processIndex = processIndex;

			for (int i = 0; i < panLeftRow.length; i++) {
				if (i == processIndex) {
					labLeft[i].setForeground(Color.RED);
				} else {
					labLeft[i].setForeground(Color.BLACK);
				}
			}
			layoutCard1.show(panRight, String.valueOf(processIndex));
		}
	}
	
}
