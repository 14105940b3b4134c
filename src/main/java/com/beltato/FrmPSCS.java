package com.beltato;

import com.beltato.comm.CommandIntf;
import com.beltato.comm.CommandSetEmpty;
import com.beltato.comm.CommandSetSSP;
import com.beltato.comm.Conn;
import com.beltato.comm.EnmConnType;
import com.beltato.publics.ComboBox_String;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

/**
 * Main window. The constructor loads the language bundle, builds the UI, probes serial ports and
 * starts the Runner thread. Much of the state is static and shared through APP.getInstance().
 */
public class FrmPSCS extends JFrame {
	private static final long serialVersionUID = 1L;
	static APP app = APP.getInstance();

	static String version = "";
	static String versionDevelog = "V2.0.k";
	static String versionRelease = "V2.0.k";

	/**
	 * Twenty default rows for the external timed program table. Columns follow tableETP_FieldName,
	 * and the time text uses the same pattern as timeFormat.
	 */
	Object[][] tableETP_data = { { "1", app.numberFormat1.format(0.0),
			app.numberFormat1.format(0.0), "0:00:00", true },
			{ "2", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "3", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "4", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "5", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "6", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "7", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "8", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "9", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "10", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "11", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "12", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "13", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "14", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "15", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "16", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "17", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "18", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "19", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true },
			{ "20", app.numberFormat1.format(0.0), app.numberFormat1.format(0.0),
					"0:00:00", true } };
	int[] zoom = { 0, 2400, 1800, 1200, 900, 600, 480, 420, 360, 300, 240, 180,
			120, 90, 60, 48, 30, 24, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2 };
	int[] runTime = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20, 30, 45, 60,
			90, 120, 150, 180, 240, 300, 360, 420, 480, 540, 600, 720, 900,
			1200, 1500, 1800, 2400, 3000, 3600, 5400, 7200, 14400 };

	final String ok = "OK";

	JTextField txtDesc = new JTextField();

	static Font fontPrint;
	static String[] tableETP_FieldName = { "Step", "Voltage(V)", "Current(A)",
			"Time", "Output" };
	static String[] tableIPM_FieldName = { "Select", "Voltage(V)",
			"Current(A)" };
	int[] runArr;
	DefaultTableModel tableIPM_dtm;
	static JTable tableETP = null;
	static JTable tableIPM = null;

	ComboBox_String cmbLanguage = new ComboBox_String();
	ComboBox_String cmbTableNameE = new ComboBox_String();
	ComboBox_String cmbTableNameM = new ComboBox_String();
	ComboBox_String cmbLogName = new ComboBox_String();
	ComboBox_String cmbCommPort = new ComboBox_String();
	ComboBox_String cmbModel = new ComboBox_String();
	CardLayout cardLayoutTableLog = new CardLayout();

	JPanel panSetVC;
	JPanel panOIToolBar;
	JPanel panTableLog;
	JPanel panTableNameR;
	JPanel panTableDescLab;
	JPanel panTableDescTxt;

	JPanel panRunCycleI;
	JPanel panRunCycleE;

	JPanel panCenter = new JPanel(new BorderLayout());
	static Panel_LOG panLog;
	PanEthernet panEthernet = PanEthernet.getInstance();
	PanWaveFormGenerator panWFG = PanWaveFormGenerator.getInstance();

	PanInternalTimedProgram panITP = null;

	JPanel ipm;

	PanCalibration cal;

	static JTabbedPane panTab = new JTabbedPane();

	Color frameColor = getBackground();

	static DecimalFormat df0 = new DecimalFormat("0.00");
	static DecimalFormat df1 = new DecimalFormat("0.0");
	static DecimalFormat df2 = new DecimalFormat("0.00");
	Conn conn;
	static PowerSupply ps = PowerSupply.getInstance();
	CommandIntf cmdSet = new CommandSetEmpty();
	Font fontEdit;
	PanLCD lcd = PanLCD.getInstance();
	PanUpdateFirmware panUpdateFirmware;

	JPopupMenu pop = new JPopupMenu();
	JSlider sliCell = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);

	JPopupMenu popTime = new JPopupMenu();
	SpinnerDateModel sdmHMS = new SpinnerDateModel();
	JSpinner spnHMS = null;
	JSpinner.DateEditor sjde = null;

	int Double_click_row = 0;
	int Double_click_col = 0;

	int hourLast = 0;
	/**
	 * Index 0 is empty so month numbers 1 to 12 can index this array directly.
	 */
	String[] month = { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Agu", "Sep", "Oct", "Nov", "Dec" };

	LOG logN = new LOG();
	LOG logO = new LOG();
	DateFormat dateFormat = DateFormat.getDateTimeInstance();

	/**
	 * The hour is not zero-padded, so midnight prints as "0:00:00", which matches the table
	 * defaults.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

	RunButEnable runButEnable = new RunButEnable();

    public static ResourceBundle lang = null;

    Map <String ,String> mapLang = new HashMap<String, String>();

	/**
	 * An enum with no constants, used only as a namespace for the integer text ids.
	 */
	enum lid {
		;
		static final int Voltage = 1;
		static final int Current = 2;
		static final int Output = 3;
		static final int On = 4;
		static final int Off = 5;
		static final int Set = 6;
		static final int Save = 7;
		static final int Open = 8;
		static final int Print = 9;
		static final int External_Timed_Program_Description = 10;
		static final int Internal_Preset_Memory_Description = 11;
		static final int Data_Log_Description = 12;
		static final int Running_Cycle = 13;
		static final int Now = 14;
		static final int Import = 15;
		static final int External_Timed_Program = 16;
		static final int Step = 17;
		static final int Time = 18;
		static final int Run = 19;
		static final int Stop = 20;
		static final int Clear_Table = 21;
		static final int Internal_Preset_Memory = 22;
		static final int Select = 23;
		static final int Preset = 24;
		static final int Read_From_PS = 25;
		static final int Data_Log = 26;
		static final int Description = 27;
		static final int Start_Time = 28;
		static final int Power = 29;
		static final int Move = 30;
		static final int Zoom = 31;
		static final int Setting = 32;
		static final int Language = 33;
		static final int Comm_Port = 34;
		static final int Date_Log_Sampling_Time = 35;
		static final int Voltage_Upper_Limit_Setting = 36;
		static final int Current_Upper_Limit_Setting = 37;
		static final int Default = 38;
		static final int OK = 39;
		static final int MaxV = 40;
		static final int MaxC = 41;
		static final int Sampling = 42;
		static final int UVL = 43;
		static final int UCL = 44;
		static final int Ver = 45;
		static final int ms1 = 46;
		static final int ms2 = 47;
		static final int ms3 = 48;

	}

	class LOG {
		int sampling = 1;
		long startTime = 0;
		Date startDateTime;
		String desc = "";
		int index = 0;
		ArrayList<PairVC> arr = new ArrayList<PairVC>();
	}

	/**
	 * Paints a one-pixel bevel, fills the inside grey, then draws the selected log on top.
	 */
	class Panel_LOG extends JPanel {
		private static final long serialVersionUID = 1L;

		@Override
		public void paint(Graphics g) {
			g.setColor(Color.white);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			g.setColor(new Color(150, 150, 150));

			g.drawLine(0, 0, 0, getHeight() - 1);
			g.drawLine(0, 0, getWidth() - 1, 0);
			g.setColor(new Color(200, 200, 200));
			g.fillRect(1, 1, getWidth() - 2, getHeight() - 2);
			// The "Now" radio button picks the live log logN; otherwise the other log, logO, is
			// drawn.
			if (cpts.rbtNow.isSelected())
				print_LOG(g, logN, getWidth(), getHeight(), false);
			else
				print_LOG(g, logO, getWidth(), getHeight(), false);
		}
	}

	/**
	 * The run button is enabled only while both flags are true and no ABC run is active. Each
	 * setter recomputes this at once.
	 */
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

		private void setRunEnable() {
			cpts.butERun.setEnabled(cycle && runTable && !app.isRunABCing);
		}
	}

	/**
	 * Reads the model string from the connection and configures commands, tabs and limits for it.
	 * The reply counts only when "OK" appears after at least one character.
	 */
	void _newComPortConnection() {
		String strGetModel = "";
		{
			strGetModel = conn.getModel();
			if (strGetModel != null) {
				if (strGetModel.startsWith("3"))
					strGetModel = "HCS-" + strGetModel;
				strGetModel = strGetModel.toUpperCase();
			}
			// A reply like "3204OK" becomes "HCS-3204OK" above. Leading text before "HCS" is cut
			// off here.
			int iHCS = strGetModel == null ? -1 : strGetModel.indexOf("HCS");
			if (iHCS > 0) {
				strGetModel = strGetModel.substring(iHCS);
			}
			if (strGetModel == null || strGetModel.indexOf("OK") <= 0) {
				strGetModel = conn.getModel();
			}
		}
		cpts.labStbMaxP.setVisible(false);
		// This default limit is set before the model-specific setup. The waveform table's power
		// check reads ps.getMaxPower().
		ps.setMaxPower(10000);

		if (strGetModel != null && strGetModel.indexOf("OK") > 0) {
			// Every "OK" is removed, so "HCS-3204OK" gives the model "HCS-3204".
			String strModel = strGetModel.replace("OK", "");
			ps.setModel(strModel);
			for (int i = 0; i < cmbModel.getItemCount(); i++) {
				// The first combo entry ending with the model wins.
				if (cmbModel.getItemAt(i).toString().endsWith(strModel)) {
					cmbModel.setSelectedIndex(i);
					break;
				}
			}

			if (ps.getModel().startsWith("2")) {
				sdpOld();
			} else if (ps.getModel().startsWith("3")) {
				hcs();
			} else if (ps.getModel().startsWith("HCS")) {
				hcsMcu3();
			} else if (ps.getModel().startsWith("SDP")) {
				sdpNew();
			} else if (ps.getModel().startsWith("8")) {
				cmdSet = new CommandSetSSP();
				tabRemoveTabComponentAs("IPM");
				tabRemoveTabComponentAs("CAL");
				tabInsertTabComponentAs("WFG");
				// Only the exact model "8080" gets its own setup. Every other model starting with
				// "8" shares ssp8xxx.
				if(ps.getModel().equals("8080"))
				{
					ssp8080();
				}
				else
				{
					ssp8xxx();
				}
			} else {
				cmdSet = new CommandSetEmpty();
			}
			setTitle(getTitle(ps.getModel()));

			app.ConnectOK = true;
			app.isFirstRun = false;
			setLeftTabIndexPageIO();
			initLogN();
		} else {
			tabRemoveTabComponentAs("WFG");
			tabRemoveTabComponentAs("IPM");
			tabRemoveTabComponentAs("CAL");

			panUpdateFirmware.setVisible(false);
			ps.setMax(new PairVC());
			ps.getUwl().setVolt(0);
			ps.getUwl().setCurr(0);
			setTitle("Rating: ");
			app.ConnectOK = false;
		}

		// This runs whether or not a model was found. Clearing runNewPort ends the reconnect
		// request raised by the mode listener.
		app.runNewPort = false;
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;
		app.isRunerAutoAccess = true;

	}

	public static void main(String[] args) throws ClassNotFoundException,
				InstantiationException, IllegalAccessException,
				UnsupportedLookAndFeelException {
		// If Nimbus can't be loaded, the default look and feel stays.
		try {
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException | UnsupportedLookAndFeelException
				| ArrayIndexOutOfBoundsException | NullPointerException e) {
		}
		try {
			ResourceBundle rb = ResourceBundle
					.getBundle("info");
			String softVer = rb.getString("SV");
			versionDevelog = rb.getString("versionDevelog");
			versionRelease = rb.getString("versionRelease");
			// Only SV=RV selects the release string. Any failure, including a missing key, falls
			// back to the develop string.
			if (softVer.equals("RV"))
				version = versionRelease;
			else
				version = versionDevelog;
		} catch (Exception ex) {
			version = versionDevelog;
		}
		new FrmPSCS();
	}

	FrmPSCS() {
		try {
			lang = ResourceBundle.getBundle("language");
		} catch (MissingResourceException e) {
			// If this fallback bundle is also missing, the exception leaves the constructor.
			lang = ResourceBundle.getBundle("language_en");
		}
		panITP = PanInternalTimedProgram.getInstance();

		setTitle("Rating: ");
		Image image = null;
		try {
			image = ImageIO.read(new File("./src/ps32x32.png"));
			setIconImage(image);
		} catch (IOException e1) {
		}

		setBounds(200, 150, 950, 560);

		// Centers the window on screen; only the 950x560 size from setBounds is kept.
		setLocationRelativeTo(null);

		initUI();

		panTab.setAutoscrolls(false);

		Properties props = new Properties();
        String tmpDefLang = null;
        InputStream in;
        try
        {
            in = new BufferedInputStream (new FileInputStream("./src/languageConfig.properties"));
            // The key DefaultLanguage names the entry to preselect. Every other key is a language
            // whose value is shown in the combo and mapped back to the key. If two keys share a
            // value, the later key wins in mapLang. If the file can't be read, the combo stays
            // empty.
            props.load(in); //将属性文件流装载到Properties对象中
            Enumeration keys = props.propertyNames();//取得所有键
            while(keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                if(key.equals("DefaultLanguage"))
                {
                    tmpDefLang = props.getProperty(key);
                }
                else
                {
                    cmbLanguage.addItem(props.getProperty(key));
                    mapLang.put(props.getProperty(key),key);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        // The listener is attached before the default is selected, so that selection can reach the
        // handler. The loop doesn't break, so the last match is selected.
        cmbLanguage.addActionListener(new ButActionListener("cmbLang"));
        for(int i = 0 ; i < cmbLanguage.getItemCount() ; i++)
        {
            if(tmpDefLang != null && tmpDefLang.equals(cmbLanguage.getItemAt(i)))
            {
                cmbLanguage.setSelectedIndex(i);
            }
        }

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Order matters here. The window is hidden, setKeyBoard(false) is sent while the
				// connection is still open, and only then is the connection closed and the process
				// exited.
				setVisible(false);
				cmdSet.setKeyBoard(false);
				conn.close();
				System.exit(0);
			}
		});
		setVisible(true);

		cpts.txtCycleE.requestFocus();
		panCenter.requestFocus();

		conn = Conn.getInstance();
		ArrayList<String> ports = conn.getListPort();
		for (Iterator<String> portIt = ports.iterator(); portIt.hasNext();) {
			cmbCommPort.addItem(portIt.next().toString());
		}
		// The listener is attached only after the list is filled.
		cmbCommPort.addActionListener(new ButActionListener("cmbCommPort"));

		// probe each port until the device answers
		if (conn.getConnectionType() == EnmConnType.COM) {
			for (int i = 0; i < cmbCommPort.getItemCount(); i++) {
				conn.setCommPort(cmbCommPort.getItemAt(i));

				if (conn.futComm("GETD").indexOf("OK") > 0) {
					cmbCommPort.setSelectedIndex(i);
					break;
				}
			}
		}

		new Thread(new Runner()).start();

		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		String[] fontNames = ge.getAvailableFontFamilyNames();
		// The first of these two families found is used. If neither exists, fontPrint stays null.
		for (int fi = 0; fi < fontNames.length; fi++) {
			if (fontNames[fi].equals("細明體") || fontNames[fi].equals("宋体")) {
				fontPrint = new Font(fontNames[fi], Font.PLAIN, 12);
				break;
			}
		}
		panCenter.requestFocus();

		app.addMyEventListener(new ModeEventListener() {
			@Override
			public void handleEvent(ModeEvent e) {
				if (e.isFactoryModel()) {
					lcd.repaint();
				} else {
					// Any non-factory mode change asks for a reconnect by setting runNewPort.
					app.runNewPort = true;
				}
			}
		});

		panWFG.tableABC.getModel().addTableModelListener(
				new TableModelListener() {
					@Override
					public void tableChanged(TableModelEvent evt) {
						int row = evt.getLastRow();
						int column = evt.getColumn();
						// Column 0 holds labels, and -1 is TableModelEvent.ALL_COLUMNS. Both are
						// ignored.
						if (column <= 0)
							return;

						if (row == panWFG.tableABC.getRowCount() - 1) {
							int val = 0;
							try {
								val = Integer.parseInt(panWFG.tableABC
										.getValueAt(row, column).toString());
								// Last row: whole numbers up to 600. Text that isn't an integer
								// becomes 0. The setValueAt call fires this listener again, and
								// the new value then passes.
								if (val > 600) {
									panWFG.tableABC.setValueAt(600, row, column);
								}
							} catch (NumberFormatException e) {
								panWFG.tableABC.setValueAt(0, row, column);
							}
						} else {// V / C

							float f = 0;
							float f1 = 0;
							try {
								f = app.parseFloat(panWFG.tableABC.getValueAt(
										row, column).toString());
								f1 = app.parseFloat(panWFG.tableABC.getValueAt(
										(1 - row), column).toString());
								// With a limit of 10000 and 50 V, an entry of 300 A gives 15000.
								// It is cut to 10000 / 50 = 200. If the other value is 0, the
								// product is 0 and no check applies.
								if((f*f1)>ps.getMaxPower())								{
									String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
									// The % in the message is replaced by the limit as a whole
									// number.
									msg = msg.replace("%",(int)ps.getMaxPower()+"");
									JOptionPane.showMessageDialog(new Frame(), msg,
											app.name, JOptionPane.ERROR_MESSAGE);
									f=ps.getMaxPower()/f1;
								}
								if (row == 0) {
									if (f > ps.getUwl().getVolt())
										f = ps.getUwl().getVolt();
								} else if (row == 1) {
									if (f > ps.getUwl().getCurr())
										f = ps.getUwl().getCurr();
								}
								// The check runs again because the clamp to the upper limit above
								// changes f.
								if ((f * f1) > ps.getMaxPower())
									f = ps.getMaxPower() / f1;
								String str = app.numberFormat.format(f);
								// The value is written back only when its text differs. Each write
								// fires this listener again, so an unconditional write would never
								// stop.
								if (!str.equals(panWFG.tableABC.getValueAt(row, column).toString())) {
									panWFG.tableABC.setValueAt(str, row, column);
								}
							} catch (NumberFormatException e) {
								panWFG.tableABC.setValueAt(0, row, column);
							}
						}
						panWFG.panCanvas.repaint();

					}
				});
	}
}
