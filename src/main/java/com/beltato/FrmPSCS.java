/*
 * Builds the main window of a controller for a voltage and current source reached through Conn by
 * serial port, TCP or UDP. Event handlers mostly set flags on the shared app object. The Runner
 * thread started by the constructor serves at most one flag per pass through the current cmdSet,
 * refreshes the readout every second pass and logs a sample when one is due. _newComPortConnection
 * reads the model from the device, picks a command set and scaling factors, and inserts or removes
 * tabs to match. Tables and logs can be saved to or loaded from text files and printed as one
 * landscape page.
 */
package com.beltato;

import com.beltato.comm.CommandIntf;
import com.beltato.comm.CommandSetEmpty;
import com.beltato.comm.CommandSetHCS;
import com.beltato.comm.CommandSetHCSmcu3;
import com.beltato.comm.CommandSetSSP;
import com.beltato.comm.CommandSetSdpNew;
import com.beltato.comm.CommandSetSdpOld;
import com.beltato.comm.Conn;
import com.beltato.comm.EnmConnType;
import com.beltato.publics.ComboBox_String;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * The frame owns every control and both logs. The tables, panTab, panLog and the cpts controls are
 * static so the static nested classes box, cpts and runFG1 and the static setButsEnable can use
 * them without a frame reference. That state therefore belongs to the class rather than to one
 * window.
 */
public class FrmPSCS extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Singleton shared with the Runner thread. Its boolean fields are the request flags that
	 * handlers set and the Runner clears once served. It also carries the sampling time, the
	 * focused field name, number formats and the print page size.
	 */
	static APP app = APP.getInstance();

	/**
	 * Filled by main from the "info" bundle. If the bundle or a key is missing, the development
	 * string below is used; the status bar shows it.
	 */
	static String version = "";
	static String versionDevelog = "V2.0.k";
	static String versionRelease = "V2.0.k";

	/**
	 * Backing array of TableModelE: 20 fixed rows of step number, voltage, current, time as
	 * H:mm:ss and output flag. Cells start as formatted strings but later hold Floats or Booleans,
	 * so every reader goes through toString and app.parseFloat. A row whose time is "0:00:00" ends
	 * the program for the renderer, the printer and runStart.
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

	/**
	 * Number of log samples visible at each sliZoom position; index 0 is never reached because the
	 * slider starts at 1. The starting position 16 gives 30 samples, the same as box.RowEnd's
	 * starting value, so the first zoom change centres on the default window.
	 */
	int[] zoom = { 0, 2400, 1800, 1200, 900, 600, 480, 420, 360, 300, 240, 180,
			120, 90, 60, 48, 30, 24, 20, 18, 16, 14, 12, 10, 8, 6, 4, 2 };

	/** Run time in seconds for each step of the cell slider. */
	int[] runTime = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 12, 15, 20, 30, 45, 60,
			90, 120, 150, 180, 240, 300, 360, 420, 480, 540, 600, 720, 900,
			1200, 1500, 1800, 2400, 3000, 3600, 5400, 7200, 14400 };

	final String ok = "OK";

	JTextField txtDesc = new JTextField();

	/**
	 * Set only when the constructor finds one of its two listed font families; otherwise it stays
	 * null, and the chart and print code pass that null to setFont.
	 */
	static Font fontPrint;
	/**
	 * Header texts of the ETP table, read by TableModelE.getColumnName and by the printer.
	 * refreshLanguage rewrites the entries in place, so after the first language selection they
	 * hold the current language.
	 */
	static String[] tableETP_FieldName = { "Step", "Voltage(V)", "Current(A)",
			"Time", "Output" };
	static String[] tableIPM_FieldName = { "Select", "Voltage(V)",
			"Current(A)" };
	int[] runArr;
	/**
	 * Model of the three-row preset table. Column 0 holds the rbtSetM radio buttons themselves,
	 * which ColumnRendererIPM returns as the cell components.
	 */
	DefaultTableModel tableIPM_dtm;
	/**
	 * Static so box.setBox and runFG1 can reach the tables; initUI creates both once.
	 */
	static JTable tableETP = null;
	static JTable tableIPM = null;

	ComboBox_String cmbLanguage = new ComboBox_String();
	ComboBox_String cmbTableNameE = new ComboBox_String();
	ComboBox_String cmbTableNameM = new ComboBox_String();
	ComboBox_String cmbLogName = new ComboBox_String();
	ComboBox_String cmbCommPort = new ComboBox_String();
	/**
	 * Entry 0 is "(Auto)", which makes the model handler run detection; the other entries are
	 * matched against the detected model with endsWith.
	 */
	ComboBox_String cmbModel = new ComboBox_String();
	/**
	 * Switches the left-hand page under the file toolbar. The cards carry the same names as the
	 * tab components, so setLeftTabIndexPageIO can show a card by the selected tab's name.
	 */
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
	/**
	 * Static so the Runner and the button handlers can request repaints; initUI creates it before
	 * any repaint is requested.
	 */
	static Panel_LOG panLog;
	PanEthernet panEthernet = PanEthernet.getInstance();
	PanWaveFormGenerator panWFG = PanWaveFormGenerator.getInstance();

	PanInternalTimedProgram panITP = null;

	JPanel ipm;

	PanCalibration cal;

	/**
	 * Tabs are found by their component names (ETP, IPM, LOG, SET, and WFG, ITP, CAL once
	 * inserted), never by index, because the set and order of tabs change with the model.
	 */
	static JTabbedPane panTab = new JTabbedPane();

	Color frameColor = getBackground();

	/**
	 * initUI sets df0 to at most two decimals with trailing zeros dropped, so 2.0 prints as "2"
	 * and 1.25 as "1.25". df1 always shows one decimal.
	 */
	static DecimalFormat df0 = new DecimalFormat("0.00");
	static DecimalFormat df1 = new DecimalFormat("0.0");
	static DecimalFormat df2 = new DecimalFormat("0.00");
	/**
	 * Assigned in the constructor after initUI and setVisible, so handlers reached earlier find it
	 * null; the model handler checks for that.
	 */
	Conn conn;
	static PowerSupply ps = PowerSupply.getInstance();
	/**
	 * Replaced by the model setup methods and closePort, which run on the Runner thread or on the
	 * event thread. Until a model is recognized it is the empty command set.
	 */
	CommandIntf cmdSet = new CommandSetEmpty();
	Font fontEdit;
	PanLCD lcd = PanLCD.getInstance();
	PanUpdateFirmware panUpdateFirmware;

	JPopupMenu pop = new JPopupMenu();
	/**
	 * Popup slider for editing one table cell. A double click sets its range and value from the
	 * cell and the display factor. Its change handler writes the position divided by that factor
	 * back into the selected cell.
	 */
	JSlider sliCell = new JSlider(JSlider.HORIZONTAL, 0, 100, 0);

	JPopupMenu popTime = new JPopupMenu();
	/**
	 * Shared by the time popup's spinner: the double-click handler loads the cell's time into it,
	 * and the spnHMS handler reads it back.
	 */
	SpinnerDateModel sdmHMS = new SpinnerDateModel();
	JSpinner spnHMS = null;
	JSpinner.DateEditor sjde = null;

	/**
	 * Cell the time popup was opened for. The spnHMS handler writes only while the table selection
	 * still matches it.
	 */
	int Double_click_row = 0;
	int Double_click_col = 0;

	/**
	 * Hour digit of the last time the spinner wrote. When the spinner leaves hours 0 to 9, it
	 * decides whether the value is pinned at 0:00:00 or at 9:59:59.
	 */
	int hourLast = 0;
	String[] month = { "", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul",
			"Agu", "Sep", "Oct", "Nov", "Dec" };

	/**
	 * The Runner appends to logN and initLogN resets it; only fileOpen fills logO, for the LOG
	 * tab. Which log is painted, printed and saved follows rbtNow.
	 */
	LOG logN = new LOG();
	LOG logO = new LOG();
	/**
	 * Default-locale date-time format. It both writes StartTime and SaveTime and parses StartTime,
	 * so a log written under another locale may fail to parse and then takes the load time
	 * instead.
	 */
	DateFormat dateFormat = DateFormat.getDateTimeInstance();

	/**
	 * Parses and formats step times such as "1:05:30". runStart, the time popup and the printer
	 * all depend on this pattern.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

	/**
	 * Combines the cycle-field check and the table check into the enabled state of the ETP Run
	 * button.
	 */
	RunButEnable runButEnable = new RunButEnable();

	// logN為目前的紀錄,logO為匯入的紀錄.
	public static ResourceBundle lang = null;

    /**
     * Maps each display name to its bundle base name, filled from languageConfig.properties. The
     * cmbLang handler looks up the bundle for the chosen display name here.
     */
    Map <String ,String> mapLang = new HashMap<String, String>();

	/**
	 * An enum with no constants, used only as a namespace for int identifiers.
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

	/**
	 * One recording. Entries in arr may be null when the readout had no data, and every reader in
	 * this class skips them. index counts the samples taken since startTime and sets when the next
	 * one is due.
	 */
	class LOG {
		int sampling = 1;
		long startTime = 0;
		Date startDateTime;
		String desc = "";
		/**
		 * The next sample is due once the clock passes startTime + sampling × index seconds.
		 * initLogN and a reconnect reset it to 0.
		 */
		int index = 0;
		/**
		 * Samples in time order, oldest first. The Runner appends at the end and drops from the
		 * front.
		 */
		ArrayList<PairVC> arr = new ArrayList<PairVC>();
	}
	
	/**
	 * Drawing surface of the log tab. It paints a light frame with a darker top and left edge,
	 * then passes the area to print_LOG in screen mode.
	 */
	class Panel_LOG extends JPanel {
		private static final long serialVersionUID = 1L;
		
		@Override
		public void paint(Graphics g){
			g.setColor(Color.white);
			g.drawRect(0,0,this.getWidth()-1,this.getHeight()-1);
			g.setColor(new Color(150,150,150));
			g.drawLine(0,0,0,this.getHeight()-1);
			g.drawLine(0,0,this.getWidth()-1, 0);
			g.setColor(new Color(200,200,200));
			g.fillRect(1,1,this.getWidth()-2,this.getHeight()-2);
			// Same choice as for printing and saving: the Now radio selects the live log.
			if(cpts.rbtNow.isSelected()){
				print_LOG(g,logN,this.getWidth(),this.getHeight(),false);
			}
			else{
				print_LOG(g,logO,this.getWidth(),this.getHeight(),false);
			}			
		}
		
	}

	/**
	 * Run is allowed only when the cycle text is acceptable, the table holds a valid program and
	 * no waveform run is active. Each setter re-evaluates all three at once.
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

		/**
		 * Reads app.isRunABCing at call time, so a waveform start or stop only shows on the button
		 * once one of the setters runs again.
		 */
		private void setRunEnable() {
			cpts.butERun.setEnabled(cycle && runTable && !app.isRunABCing);
		}
	}

	/**
	 * Identifies the connected device and configures the whole window for it. The model string is
	 * normalized, a command set and scaling factors are chosen by prefix, tabs are adjusted and
	 * getTitle sets the title. On failure, the model-specific tabs are removed and the limits
	 * zeroed. It is called from the Runner when app.runNewPort is set, from the model combo on
	 * "(Auto)" and from the Ethernet Apply button.
	 */
	void _newComPortConnection() {
		String strGetModel = "";
		{
			// Example: a reply "3104OK" becomes "HCS-3104OK". indexOf then finds the prefix at 0
			// and "OK" at 8, and the model stored is "HCS-3104".
			strGetModel = conn.getModel();
			if (strGetModel != null) {
				if (strGetModel.startsWith("3"))
					strGetModel = "HCS-" + strGetModel;
				strGetModel = strGetModel.toUpperCase();
			}
			// A prefix found after position 0 means other characters came first, and they are cut
			// off. A null reply gives -1 and skips this step.
			int iHCS = strGetModel == null ? -1 : strGetModel.indexOf("HCS");
			if (iHCS > 0) {
				strGetModel = strGetModel.substring(iHCS);
			}
			// If "OK" does not follow at least one model character, the normalized string is
			// dropped and the model is asked for once more, without normalizing.
			if (strGetModel == null || strGetModel.indexOf("OK") <= 0) {
				strGetModel = conn.getModel();
			}
		}
		// Max power is reset to 10000 and its label hidden before setup; only ssp8xxx shows the
		// label again.
		cpts.labStbMaxP.setVisible(false);
		ps.setMaxPower(10000);

		// "OK" is stripped, and the rest is the model name used to match the combo, choose the
		// command set and build the title.
		if (strGetModel != null && strGetModel.indexOf("OK") > 0) {
			String strModel = strGetModel.replace("OK", "");
			ps.setModel(strModel);
			// Selects the first combo entry ending with the model name, so a full name matches its
			// own entry and a bare number from the second read matches by suffix.
			for (int i = 0; i < cmbModel.getItemCount(); i++) {
				if (cmbModel.getItemAt(i).toString().endsWith(strModel)) {
					cmbModel.setSelectedIndex(i);
					break;
				}
			}

			// Prefixes are tested in this order. A name starting with "3" reaches hcs() only when
			// it came from the unnormalized second read, because the first read adds a prefix to
			// it.
			if (ps.getModel().startsWith("2")) {
				sdpOld();
			} else if (ps.getModel().startsWith("3")) {
				hcs();
			} else if (ps.getModel().startsWith("HCS")) {
				hcsMcu3();
			} else if (ps.getModel().startsWith("SDP")) {
				sdpNew();
			} else if (ps.getModel().startsWith("8")) {
				// Models starting with '8' share one command set. The waveform tab replaces the
				// program, preset and calibration tabs, and 8080 gets its own reply layout in
				// ssp8080.
				cmdSet = new CommandSetSSP();
				tabRemoveTabComponentAs("ITP");
				tabRemoveTabComponentAs("IPM");
				tabRemoveTabComponentAs("CAL");
				tabInsertTabComponentAs("WFG");
				if(ps.getModel().equals("8080"))
				{
					ssp8080();
				}
				else
				{
					ssp8xxx();
				}
			} else {
				// An unrecognized model name gets the empty command set; the steps below still
				// run.
				cmdSet = new CommandSetEmpty();
			}
			setTitle(getTitle(ps.getModel()));

			// isFirstRun is cleared only after setup, so sdpNew, ssp8080 and ssp8xxx jump to the
			// first tab on the first successful connection only.
			app.ConnectOK = true;
			app.isFirstRun = false;
			setLeftTabIndexPageIO();
			initLogN();
		} else {
			// No usable answer: the model-dependent tabs go and the limits and max are zeroed.
			// With ConnectOK false, the Runner clears the readout and requests another attempt.
			tabRemoveTabComponentAs("WFG");
			tabRemoveTabComponentAs("ITP");
			tabRemoveTabComponentAs("IPM");
			tabRemoveTabComponentAs("CAL");

			panUpdateFirmware.setVisible(false);
			ps.setMax(new PairVC());
			ps.getUwl().setVolt(0);
			ps.getUwl().setCurr(0);
			setTitle("Rating: ");
			app.ConnectOK = false;
		}

		// Clearing runNewPort ends the retry request. Sample timing restarts from now, and auto
		// access lets the Runner loop serve requests.
		app.runNewPort = false;
		logN.startTime = new Date().getTime();
		logN.startDateTime = new Date();
		logN.index = 0;
		app.isRunerAutoAccess = true;

	}

	/**
	 * Entry point. The Nimbus look and feel is tried by class name, and any failure leaves Swing's
	 * default. The version string comes from the "info" bundle: SV equal to "RV" picks the release
	 * string.
	 */
	public static void main(String[] args) throws ClassNotFoundException,
				InstantiationException, IllegalAccessException,
				UnsupportedLookAndFeelException {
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
			if (softVer.equals("RV"))
				version = versionRelease;
			else
				version = versionDevelog;
		} catch (Exception ex) {
			version = versionDevelog;
		}
		// The frame configures, shows and starts itself in its constructor, so no reference is
		// kept here.
		new FrmPSCS();
	}

	/**
	 * The language bundle is loaded first because later handlers, tab insertion and printing read
	 * lang. The window is shown before the port scan. conn is assigned before the Runner starts,
	 * because the Runner uses it on its first pass. The constructor also sets up the print font, a
	 * mode listener and the input checks of the waveform table.
	 */
	FrmPSCS() {
		try {
			// If no "language" bundle is found, "language_en" is loaded instead.
			lang = ResourceBundle.getBundle("language");
		} catch (MissingResourceException e) {
			lang = ResourceBundle.getBundle("language_en");
		}
		panITP = PanInternalTimedProgram.getInstance();

		setTitle("Rating: ");
		Image image = null;
		try {
			// The icon is read relative to the working directory; a missing file leaves the
			// default icon.
			image = ImageIO.read(new File("./src/ps32x32.png"));
			setIconImage(image);
		} catch (IOException e1) {
		}

		setBounds(200, 150, 950, 560);

		setLocationRelativeTo(null);

		initUI();

		panTab.setAutoscrolls(false);

		// The properties file lists the language bundles. Key DefaultLanguage holds the display
		// name to preselect; every other key is a bundle base name whose value is the display name
		// shown in the combo. Properties enumerates its keys in no set order, so the combo order
		// is not the file order. Any failure is printed and leaves the combo empty.
		Properties props = new Properties();
        String tmpDefLang = null;
        InputStream in;
        try
        {
            in = new BufferedInputStream (new FileInputStream("./src/languageConfig.properties"));
            props.load(in); //将属性文件流装载到Properties对象中
            in.close();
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
        // Attached before the default is selected, so selecting it goes through the "cmbLang"
        // handler like a user choice. With no matching entry, the constructor's bundle stays and
        // the labels keep their built-in English.
        cmbLanguage.addActionListener(new ButActionListener("cmbLang"));
        for(int i = 0 ; i < cmbLanguage.getItemCount() ; i++)
        {
            if(tmpDefLang != null && tmpDefLang.equals(cmbLanguage.getItemAt(i)))
            {
                cmbLanguage.setSelectedIndex(i);
            }
        }

		// Closing hides the window, sends setKeyBoard(false) through the current command set,
		// closes the connection and exits the process.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				setVisible(false);
				cmdSet.setKeyBoard(false);
				conn.close();
				System.exit(0);
			}
		});
		// Shown before the port scan below, which can wait for a reply on each port.
		setVisible(true);

		cpts.txtCycleE.requestFocus();
		panCenter.requestFocus();

		// The port list is filled before the listener is attached, so the items added here never
		// reach the port handler.
		conn = Conn.getInstance();
		ArrayList<String> ports = conn.getListPort();
		for (Iterator<String> portIt = ports.iterator(); portIt.hasNext();) {
			cmbCommPort.addItem(portIt.next().toString());
		}
		cmbCommPort.addActionListener(new ButActionListener("cmbCommPort"));

		// probe each port until the device answers
		if (conn.getConnectionType() == EnmConnType.COM) {
			// On a serial connection each port is set in turn, and the first whose "GETD" reply
			// has "OK" after position 0 is chosen. If none answers, conn is left on the last port
			// tried.
			for (int i = 0; i < cmbCommPort.getItemCount(); i++) {
				conn.setCommPort(cmbCommPort.getItemAt(i));

				if (conn.futComm("GETD").indexOf("OK") > 0) {
					cmbCommPort.setSelectedIndex(i);
					break;
				}
			}
		}

		// The Runner loops for the life of the process and serves the request flags set by the
		// handlers.
		new Thread(new Runner()).start();

		// Picks the first installed family that exactly matches one of the two named ones, for
		// printing and chart text.
		GraphicsEnvironment ge = GraphicsEnvironment
				.getLocalGraphicsEnvironment();
		String[] fontNames = ge.getAvailableFontFamilyNames();
		for (int fi = 0; fi < fontNames.length; fi++) {
			if (fontNames[fi].equals("細明體") || fontNames[fi].equals("宋体")) {
				fontPrint = new Font(fontNames[fi], Font.PLAIN, 12);
				break;
			}
		}
		panCenter.requestFocus();

		// In factory mode a mode event only repaints the readout; any other mode event asks the
		// Runner to reconnect.
		app.addMyEventListener(new ModeEventListener() {
			@Override
			public void handleEvent(ModeEvent e) {
				if (e.isFactoryModel()) {
					lcd.repaint();
				} else {
					app.runNewPort = true;
				}
			}
		});

		// Checks every edit of the waveform table. The last row holds whole seconds, capped at
		// 600. The other rows hold voltage or current, capped at the upper limits and at max power
		// together with the other quantity in the same column. Writing a corrected value fires
		// this listener again, and that stops once the value no longer changes.
		panWFG.tableABC.getModel().addTableModelListener(
				new TableModelListener() {
					@Override
					public void tableChanged(TableModelEvent evt) {
						int row = evt.getLastRow();
						int column = evt.getColumn();
						// Column 0 holds the row labels. -1 is TableModelEvent's all-columns
						// value, sent for row inserts and removals, which need no check.
						if (column <= 0)
							return;

						// Example: 750 in the time row becomes 600, and text that is not an
						// integer, such as "1.5", becomes 0.
						if (row == panWFG.tableABC.getRowCount() - 1) {
							int val = 0;
							try {
								val = Integer.parseInt(panWFG.tableABC
										.getValueAt(row, column).toString());
								if (val > 600) {
									panWFG.tableABC.setValueAt(600, row, column);
								}
							} catch (NumberFormatException e) {
								panWFG.tableABC.setValueAt(0, row, column);
							}
						} else {// V / C

							// f1 stays 0 when the table has only a voltage row and a time row, so
							// both power checks pass.
							float f = 0;
							float f1 = 0;
							try {
								f = app.parseFloat(panWFG.tableABC.getValueAt(
										row, column).toString());
								// Only a table with both a voltage and a current row (three rows)
								// has the other value; on SSP-8080 the other row is the time.
								if (panWFG.tableABC.getRowCount() == 3)
									f1 = app.parseFloat(panWFG.tableABC.getValueAt(
											(1 - row), column).toString());
								// Example with max power 160: editing the voltage to 42 while the
								// current cell holds 5 gives 210, so the user is told and the
								// voltage becomes 160 / 5 = 32. Editing the current row works the
								// same way against the voltage row (1 - row).
								if((f*f1)>ps.getMaxPower())								{
									String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
									msg = msg.replace("%",(int)ps.getMaxPower()+"");
									JOptionPane.showMessageDialog(new Frame(), msg,
											app.name, JOptionPane.ERROR_MESSAGE);
									f=ps.getMaxPower()/f1;
								}
								// Row 0 is voltage and row 1 is current; each is capped at its
								// upper limit from ps.getUwl().
								if (row == 0) {
									if (f > ps.getUwl().getVolt())
										f = ps.getUwl().getVolt();
								} else if (row == 1) {
									if (f > ps.getUwl().getCurr())
										f = ps.getUwl().getCurr();
								}
								if ((f * f1) > ps.getMaxPower())
									f = ps.getMaxPower() / f1;
								String str = app.numberFormat.format(f);
								// The value is written back only when its formatted text differs,
								// which ends the re-entry that setValueAt causes.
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
	
	/**
	 * Draws the step number as a centred, striped label and the last column as a centred checkbox.
	 * It is installed only on those two columns; for any other column it returns null.
	 */
	class CellRendererIdOrOutput extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if(column==0){
				JLabel cpt = new JLabel((String)value);
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(SwingConstants.CENTER);
				cpt.setBackground(row%2==1? new Color(229,229,229):new Color(242,242,242));
				return cpt;
			}
			else if(column==table.getColumnCount()-1) {
				// value must be a Boolean; the ETP model's output cells receive Booleans from the
				// initial data, Clear and file loading.
				JCheckBox cpt = new JCheckBox();
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(SwingConstants.CENTER);
				cpt.setSelected((Boolean)value);
				cpt.setBackground(row%2==1? new Color(242,242,242):Color.WHITE);
				return cpt;
			}
			
			return null;
		}
	}	
	
	/**
	 * Status bar cell: light gray line border and mid-gray text.
	 */
	class Label_Border extends JLabel {
		private static final long serialVersionUID = 1L;
		
		public Label_Border(String str){
			setText(str);
			init();
		}
		public Label_Border(){
			init();			
		}
		private void init(){
			int b=200,c=120;
			setBorder(BorderFactory.createLineBorder(new Color(b,b,b)));
			setForeground(new Color(c,c,c));
		}
		
	}	
	
	/**
	 * Exposes tableETP_data and the header array to the ETP JTable. Only the Output column is
	 * editable, through its checkbox. Voltage, current and time change through the popups, file
	 * loading and Clear.
	 */
	class TableModelE extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		public int getColumnCount() {
			return tableETP_FieldName.length;
		}
		public int getRowCount() {
			return tableETP_data.length;
		}
		public String getColumnName(int col) {
			return tableETP_FieldName[col];
		}
		public Object getValueAt(int row, int col) {
			return tableETP_data[row][col]; 
		}
	    /**
	     * The class comes from row 0's current value, so the Output column gets JTable's Boolean
	     * checkbox editor. The other columns' classes follow whatever type was last stored in row
	     * 0.
	     */
	    @Override
		public Class getColumnClass(int c) {
	        return getValueAt(0, c).getClass();
	    }	    
	    @Override
		public boolean isCellEditable(int row, int col) {
	    	if(col  == 4) {
	    		return true;
	    	}
	    	else{
	    		return false;
	    	}	
	    }	    
	    /**
	     * Stores any object as given and notifies listeners, which makes the ETP model listener
	     * reinstall CellRendererETP.
	     */
	    @Override
		public void setValueAt(Object value, int row, int col) {
	    	tableETP_data[row][col] = value;
	        fireTableCellUpdated(row, col);
		}    
		
	}	
	
	/**
	 * Builds every panel and control in one pass: the left column (readout, setting panel, file
	 * toolbar, description pages for each tab), the tab contents, the settings page and the status
	 * bar. Slider ranges are taken from ps at this moment. It ends by attaching the model
	 * handlers, selecting the last model entry and starting one task on its own thread.
	 */
	void initUI(){
		df0.setMaximumFractionDigits(2); 
		df0.setMinimumFractionDigits(0);
		
		
        JPanel palStatusBar= new JPanel(new BorderLayout());
      
        JPanel palLeft= new JPanel(new BorderLayout());
		JPanel palLeftBox= new JPanel(null);			
		BoxLayout blo=new BoxLayout(palLeftBox, BoxLayout.Y_AXIS);
		palLeftBox.setLayout(blo);
		palLeft.add(palLeftBox, BorderLayout.NORTH);
        
        JPanel palTab= new JPanel(new BorderLayout());
		
        palLeft.setBorder(new EmptyBorder(12,16,1,6));
        palTab.setBorder(new EmptyBorder(12,8,1,13));
        
        JPanel palLeft1=new JPanel(new BorderLayout());
        palLeft1.setBorder(new EmptyBorder(0,0,2,0));
        JPanel palLeft2=new JPanel(new BorderLayout());
        palLeft2.setBorder(new EmptyBorder(0,0,8,0));
        
        palLeft1.add(cpts.labLetDesc);
        palLeft2.add(txtDesc);        
        
        JPanel palLeftLCD=new JPanel(new BorderLayout());
        palLeftLCD.setBorder(new EmptyBorder(9,0,6,0));
        lcd.setPreferredSize(new Dimension(264, 120));        
        palLeftLCD.add(lcd); 
        
        JPanel palLeft3=new JPanel(new BorderLayout(3,0));
		palLeft3.setPreferredSize(new Dimension(264, 126));			
		palLeft3.setBorder(BorderFactory.createEtchedBorder());
		
		ButtonGroup rbgSetOutput = new ButtonGroup();
		rbgSetOutput.add(cpts.rbtOn);
		rbgSetOutput.add(cpts.rbtOff);	
		cpts.rbtOn.setSelected(true);
		
		
		cpts.txtSetV.setPreferredSize(new Dimension(33,app.cptsHeight));
		cpts.txtSetV.addKeyListener(new keyAdapter("txtSetV"));
		cpts.txtSetV.addFocusListener(new focusListener("txtSetV"));
		cpts.txtSetC.setPreferredSize(new Dimension(33,app.cptsHeight));
		cpts.txtSetC.addKeyListener(new keyAdapter("txtSetC"));
		cpts.txtSetC.addFocusListener(new focusListener("txtSetC"));
		cpts.txtSetV.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtSetC.setHorizontalAlignment(JTextField.RIGHT);
		
    	// The voltage slider counts tenths of a volt (limit × 10). The current slider scales by
    	// the current display factor, so with factor 100 a setting of 2.5 A is position 250.
    	cpts.labLetSetVoltVal=new JLabel(ps.getSetting().getVolt()+"V");
    	cpts.labLetSetVoltVal.setHorizontalAlignment(JLabel.CENTER);  
    	cpts.sliVolt=new JSlider(JSlider.HORIZONTAL, 0, (int)(ps.getUwl().getVolt()*10),(int)(ps.getSetting().getVolt()*10));
    	cpts.sliVolt.setPaintLabels(true);
    	cpts.sliVolt.addChangeListener(new MyChangeListener("sliVolt"));    	
    	
    	cpts.labLetSetCurrVal=new JLabel(ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getSetting().getCurr())+"A");
    	cpts.labLetSetCurrVal.setHorizontalAlignment(JLabel.CENTER);
    	cpts.sliCurr=new JSlider(JSlider.HORIZONTAL, 0, (int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()),(int)(ps.getSetting().getCurr()*ps.getCurrFormatDisplay()));
    	cpts.sliCurr.setPaintLabels(true);
    	cpts.sliCurr.addChangeListener(new MyChangeListener("sliCurr"));    
		
	    //****the button "Set(V/C) On/Off"
		cpts.butSetVCO.addActionListener(new ButActionListener("butSetVCO"));
		// Enter on the Set button requests a send through the key handler, like a click.
		cpts.butSetVCO.addKeyListener(new keyAdapter("butSetVCO"));
    	
		//****panSetVCO
		JPanel palLeft3Ct=new JPanel(new GridLayout(2,1));
		JPanel palTxtV=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		palTxtV.add(cpts.labSetVolt);
		palTxtV.add(cpts.txtSetV);
		palTxtV.add(new JLabel("V"));
		JPanel palTxtC=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		palTxtC.add(cpts.labSetCurr);
		palTxtC.add(cpts.txtSetC);	
		palTxtC.add(new JLabel("A")); 
		palLeft3Ct.add(palTxtV);
		palLeft3Ct.add(palTxtC);
		
		JPanel palLeft3Cs=new JPanel(new GridLayout(2,1));
		palLeft3Cs.add(cpts.sliVolt);
		palLeft3Cs.add(cpts.sliCurr);
		
		JPanel palLeft3C= new JPanel(new BorderLayout());
		palLeft3C.setBorder(new EmptyBorder(4,0,0,4));
		palLeft3C.add(palLeft3Ct,BorderLayout.WEST);
		palLeft3C.add(palLeft3Cs,BorderLayout.CENTER);
		
		JPanel palLeft3B21= new JPanel(new FlowLayout(FlowLayout.LEFT));			
		palLeft3B21.add(cpts.labSetOutput);
		palLeft3B21.add(cpts.rbtOn);
		palLeft3B21.add(cpts.rbtOff);
		JPanel palLeft3B22= new JPanel();			
		palLeft3B22.add(cpts.butSetVCO);
		palLeft3B22.setBorder(new EmptyBorder(0,0,0,10));
		JPanel palLeft3Cb= new JPanel(new BorderLayout());
		palLeft3Cb.add(palLeft3B21);
		palLeft3Cb.add(palLeft3B22,BorderLayout.EAST);
		
		palLeft3C.add(palLeft3Cb,BorderLayout.SOUTH);
		
		palLeft3.add(palLeft3C);
		
		//****Save Open Print
		panOIToolBar=new JPanel(new FlowLayout(FlowLayout.LEFT,2,1));
			
		// 28 × 28 pixel icon buttons.
		Dimension disIO=new Dimension();
		disIO.setSize(28,28);
		
		cpts.butSave.setPreferredSize(disIO);
		cpts.butSaveAs.setPreferredSize(disIO);
		cpts.butOpen.setPreferredSize(disIO);
		cpts.butDel.setPreferredSize(disIO);
		cpts.butPrint.setPreferredSize(disIO);

		cpts.butSave.setToolTipText("Save");
		cpts.butOpen.setToolTipText("Open");
		cpts.butPrint.setToolTipText("Print");
		
		cpts.butSave.addActionListener(new ButActionListener("butSave"));
		cpts.butOpen.addActionListener(new ButActionListener("butOpen"));
		cpts.butPrint.addActionListener(new ButActionListener("butPrint"));
		
		panOIToolBar.add(cpts.butSave);
		panOIToolBar.add(cpts.butOpen);			
		panOIToolBar.add(cpts.butPrint);
		panOIToolBar.setBorder(new EmptyBorder(14,0,0,0));
		
		//****CardLayout
		panTableLog=new JPanel(cardLayoutTableLog);
		// Pages are added in this order, WFG first. CardLayout shows that first page until
		// setLeftTabIndexPageIO picks another after a connection.
		JPanel palPageW=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageW,"WFG");
		JPanel palPageI=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageI,"ITP");
		JPanel palPageE=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageE,"ETP");
		JPanel palPageM=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageM,"IPM");	
		JPanel palPageL=new JPanel(new GridLayout(3, 1));
		panTableLog.add(palPageL,"LOG");

		
		//****tabbedPane WaveFormGenerate(W)
		JPanel palTableDescW_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palTableDescW_lab.setBorder(new EmptyBorder(5,0,0,0));
		palTableDescW_lab.add(cpts.labDescW);
		palPageW.add(palTableDescW_lab);
		
		JPanel palTableDescW_txt=new JPanel(new BorderLayout());
		palTableDescW_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescW.setPreferredSize(new Dimension(5,5));
		palTableDescW_txt.add(cpts.txtDescW);
		palPageW.add(palTableDescW_txt);
				
		//****tabbedPane Internal Timed Program(I)
		JPanel palTableDescI_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palTableDescI_lab.setBorder(new EmptyBorder(5,0,0,0));
		palTableDescI_lab.add(cpts.labDescI);
		
		JPanel palTableDescI_txt=new JPanel(new BorderLayout());
		palTableDescI_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescI.setPreferredSize(new Dimension(5,5));
		palTableDescI_txt.add(cpts.txtDescI);
		
		// Run-from, run-to and cycle fields of the internal program; the Runner reads them when
		// the program is started.
		panRunCycleI=new JPanel(new BorderLayout(0,0));
		panRunCycleI.setBorder(new EmptyBorder(0,0,0,0));
		panRunCycleI.setPreferredSize(new Dimension(22,18));
			
		palPageI.add(palTableDescI_lab);
		palPageI.add(palTableDescI_txt);
		palPageI.add(panRunCycleI);	
		
		JPanel panRunCycleIL=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel panRunCycleIR=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panRunCycleIL.setBorder(new EmptyBorder(0,0,0,0));
		panRunCycleIR.setBorder(new EmptyBorder(0,0,0,0));
		panRunCycleIL.add(cpts.labRunFrom);
		panRunCycleIL.add(cpts.txtRunStartRow);
		panRunCycleIL.add(cpts.labRunTo);
		panRunCycleIL.add(cpts.txtRunEndRow);
		panRunCycleIR.add(cpts.labCycle);
		panRunCycleIR.add(cpts.txtCycleI);
		panRunCycleI.add(panRunCycleIL,BorderLayout.WEST);
		panRunCycleI.add(panRunCycleIR,BorderLayout.EAST);
		
		cpts.txtRunStartRow.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtRunStartRow.setPreferredSize(new Dimension(5,app.cptsHeight));
		cpts.txtRunEndRow.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtRunEndRow.setPreferredSize(new Dimension(5,app.cptsHeight));		
		cpts.txtCycleI.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtCycleI.setPreferredSize(new Dimension(20,app.cptsHeight));
		
		
		cpts.txtCycleE.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtCycleE.setPreferredSize(new Dimension(5,5));
		
		//****tabbedPane External Timed Program(E)
		JPanel palTableDescE_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palTableDescE_lab.setBorder(new EmptyBorder(5,0,0,0));
		palTableDescE_lab.add(cpts.labDescE);
		
		JPanel palTableDescE_txt=new JPanel(new BorderLayout());
		palTableDescE_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescE.setPreferredSize(new Dimension(5,5));
		palTableDescE_txt.add(cpts.txtDescE);
		
		panRunCycleE=new JPanel(new BorderLayout(5,0));
		panRunCycleE.setBorder(new EmptyBorder(5,0,0,0));
		palPageE.add(palTableDescE_lab);
		palPageE.add(palTableDescE_txt);
		palPageE.add(panRunCycleE);	
		
		JPanel panRunCycleR=new JPanel(new BorderLayout(5,0));
		panRunCycleE.add(cpts.labRunCycleE,BorderLayout.WEST);
		panRunCycleE.add(panRunCycleR);
		
    	// Cycle slider from 0 to 999, kept in step with txtCycleE in both directions. Each side
    	// writes the other only when the values differ, which stops the echo.
    	cpts.sliCycle=new JSlider(JSlider.HORIZONTAL, 0,999,0);
    	cpts.sliCycle.setPreferredSize(new Dimension(20,app.cptsHeight));
    	cpts.sliCycle.addChangeListener(new MyChangeListener("sliCycle"));
    	// Runs for every edit of the cycle field. It executes inside the document event, so the
    	// text itself can only be rewritten later.
    	cpts.txtCycleE.getDocument().addDocumentListener(new DocumentListener(){
			public void changedUpdate(DocumentEvent arg0) {
				change();				
			}
			public void insertUpdate(DocumentEvent arg0) {
				change();				
			}
			public void removeUpdate(DocumentEvent arg0) {
				change();				
			}
			public void change(){	
				try{
					int val;
					// Empty text counts as 0 cycles here.
					if(cpts.txtCycleE.getText().length()==0){
						val=0;
					}
					else{
						val=Integer.parseInt(cpts.txtCycleE.getText());
						if(val>999){
							val=999;
							// The text can't change inside its own document event, so it is set
							// right after it.
							SwingUtilities.invokeLater(new Runnable(){
								public void run(){
									cpts.txtCycleE.setText("999");
								}
							});
						}							
					}
					// Zero leaves the slider where it was, so the slider shows the last positive
					// count while the field reads 0.
					if(val>0)
						cpts.sliCycle.setValue(val);
					// Non-numeric text throws before this point and is ignored, which leaves the
					// Run flag unchanged.
					runButEnable.setCycle(val>=0);					
				}
				catch(Exception ex){}
			}
    	});
		panRunCycleR.add(cpts.txtCycleE,BorderLayout.WEST);
		panRunCycleR.add(cpts.sliCycle);
		cpts.txtCycleE.addKeyListener(new keyAdapter("txtCycle"));
		

		JPanel palTableDescM_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palTableDescM_lab.setBorder(new EmptyBorder(5,0,0,0));
		palTableDescM_lab.add(cpts.labDescM);
		palPageM.add(palTableDescM_lab);
		
		JPanel palTableDescM_txt=new JPanel(new BorderLayout());
		palTableDescM_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescM.setPreferredSize(new Dimension(5,5));
		palTableDescM_txt.add(cpts.txtDescM);
		palPageM.add(palTableDescM_txt);
		
		JPanel palLogDesc_lab=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		palLogDesc_lab.setBorder(new EmptyBorder(5,0,0,0));
		// Typing in the log description stores it in the shown log on every key release.
		cpts.txtDescL.addKeyListener(new keyAdapter("txtDescL"));
		palLogDesc_lab.add(cpts.labDescL);
		palPageL.add(palLogDesc_lab);
		
		JPanel palLogDesc_txt=new JPanel(new BorderLayout());
		palLogDesc_txt.setBorder(new EmptyBorder(0,0,5,0));
		cpts.txtDescL.setPreferredSize(new Dimension(5,5));		
		palLogDesc_txt.add(cpts.txtDescL);
		palPageL.add(palLogDesc_txt);
		
		JPanel palNowLog=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));			
		
		// rbtLog starts disabled and is enabled only after a file load yields at least one sample.
		ButtonGroup bgNL = new ButtonGroup();
		bgNL.add(cpts.rbtNow);
		bgNL.add(cpts.rbtLog);
		// Width is the text width plus 38 px for the radio icon and gap; the height is fixed at
		// 15.
		cpts.rbtNow.setPreferredSize(new Dimension(cpts.rbtNow.getFontMetrics(cpts.rbtNow.getFont()).stringWidth(cpts.rbtNow.getText())+38,15));
		cpts.rbtLog.setPreferredSize(new Dimension(cpts.rbtLog.getFontMetrics(cpts.rbtLog.getFont()).stringWidth(cpts.rbtLog.getText())+38,15));
		
		palNowLog.add(cpts.rbtNow);
		palNowLog.add(cpts.rbtLog);
		palNowLog.setBorder(new EmptyBorder(5,0,0,0));
		
		cpts.rbtNow.setSelected(true);
		cpts.rbtLog.setEnabled(false);
		
		cpts.rbtNow.addActionListener(new ButActionListener("rbtNow_rbtLog"));
		cpts.rbtLog.addActionListener(new ButActionListener("rbtNow_rbtLog"));				
		
		palPageL.add(palNowLog);
		
		cmbTableNameE.setEditable(true);		
		cmbTableNameM.setEditable(true);
		cmbLogName.setEditable(true);
	
		cmbTableNameE.addItem("(Untitled)");		
		cmbTableNameM.addItem("(Untitled)");
		cmbLogName.addItem("(Untitled)");
												
		// These BorderLayout constraints have no effect in a box layout, so the four panels stack
		// top to bottom in the order added.
		palLeftBox.add(palLeftLCD,BorderLayout.NORTH);
		palLeftBox.add(palLeft3,BorderLayout.NORTH);
		
		palLeftBox.add(panOIToolBar,BorderLayout.NORTH);
		palLeftBox.add(panTableLog,BorderLayout.NORTH);

		
		// These radio buttons are the cell contents of the preset table's first column. Opaque
		// backgrounds give them the table's row stripes.
		cpts.rbtSetM1.setOpaque(true);	
		cpts.rbtSetM2.setOpaque(true);
		cpts.rbtSetM3.setOpaque(true);	
		cpts.rbtSetM1.setHorizontalAlignment(SwingConstants.CENTER);	
		cpts.rbtSetM2.setHorizontalAlignment(SwingConstants.CENTER);
		cpts.rbtSetM3.setHorizontalAlignment(SwingConstants.CENTER);
		
		cpts.rbtSetM1.addActionListener(new ButActionListener("rbtSetM"));
		cpts.rbtSetM2.addActionListener(new ButActionListener("rbtSetM"));
		cpts.rbtSetM3.addActionListener(new ButActionListener("rbtSetM"));
		
		cpts.rbtSetM1.setBackground(Color.WHITE);	
		cpts.rbtSetM2.setBackground(new Color(242,242,242));
		cpts.rbtSetM3.setBackground(Color.WHITE);	

		// Only ETP, LOG and SET are added now. WFG, ITP, IPM and CAL are inserted by the model
		// setup, and ipm and cal are built here for that purpose.
		JPanel panTabETP=new JPanel(new BorderLayout());
		panTab.addTab("External Timed Program",panTabETP);
		
		ipm=new JPanel(new BorderLayout());
		cal =new PanCalibration(panTab);
		JPanel panTabLOG=new JPanel(new BorderLayout());
		panTab.addTab("Data Log",panTabLOG);
		JPanel panTabSET=new JPanel(new BorderLayout());
		panTab.addTab("Setting",panTabSET);
					
		JPanel palButtonTab0=new JPanel(new BorderLayout());
		JPanel palButtonTab1=new JPanel(new BorderLayout());
		JPanel palButtonTab2=new JPanel(new GridLayout(1,2));
			
		// Every tab lookup compares these names, and they match the card names of the left panel.
		panTabETP.setName("ETP");
		ipm.setName("IPM");
		panTabLOG.setName("LOG");
		panTabSET.setName("SET");
		
		panTabETP.setBorder(new EmptyBorder(10,10,10,10));
		ipm.setBorder(new EmptyBorder(10,10,10,10));
		panTabLOG.setBorder(new EmptyBorder(10,10,5,10));
		panTabSET.setBorder(new EmptyBorder(10,10,10,10));
			
		palButtonTab0.setBorder(new EmptyBorder(10,30,0,30));
		palButtonTab1.setBorder(new EmptyBorder(10,30,0,30));
		
	    final TableModelE tableETP_dtm = new TableModelE();		
		tableETP=new JTable(tableETP_dtm);
		
		tableETP.addMouseListener(new fgMouseListener());
		
		TableColumn firstColumn;
		firstColumn=tableETP.getColumnModel().getColumn(0);
		firstColumn.setPreferredWidth(60);
		firstColumn.setMaxWidth(80);
		firstColumn.setMinWidth(40);
		// Narrow time and output columns leave the width to voltage and current.
		tableETP.getColumnModel().getColumn(tableETP.getColumnCount()-2).setPreferredWidth(30);
		tableETP.getColumnModel().getColumn(tableETP.getColumnCount()-1).setPreferredWidth(10);
		
		// Row selection is off, so a click selects a single cell, which the double-click popups
		// then edit.
		tableETP.setRowSelectionAllowed(false);
		
		tableETP.setRowHeight(20);
		tableETP.setGridColor(ps.gridLineColor);
		tableETP.setShowGrid(true);
		
		panTabETP.add(new JScrollPane(tableETP));
		panTabETP.add(palButtonTab0,BorderLayout.SOUTH);	
		
		
		// Transparent so the popup's white background shows around it.
		sliCell.setOpaque(false);
		pop.setBackground(Color.WHITE);
		sliCell.addChangeListener(new MyChangeListener("sliCell"));
		
		pop.setBorder(new EmptyBorder(0, 0, 0, 0));
		pop.add(sliCell);
		
		// Time popup: a spinner over a date model, shown as H:mm:ss and starting at 0:00:00.
		popTime.setBorder(new EmptyBorder(0, 0, 0, 0));
		Date dt = null ;
		try {
			dt = timeFormat.parse("0:00:00");
		} catch (ParseException e1) {				
			e1.printStackTrace();
			
		}
		sdmHMS.setValue(dt);
		spnHMS = new JSpinner(sdmHMS);  
		sjde = new JSpinner.DateEditor(spnHMS, "H:mm:ss");  
		spnHMS.setEditor(sjde);
		spnHMS.addChangeListener(new MyChangeListener("spnHMS"));	
		spnHMS.setPreferredSize(new Dimension(75,22));
		popTime.add(spnHMS);	
		
		
		// The step and output columns get the striped renderer now. The middle three get
		// CellRendererETP only from the model listener below, on every change.
		tableETP.getColumn(tableETP.getColumnName(0)).setCellRenderer(new CellRendererIdOrOutput());
		tableETP.getColumn(tableETP.getColumnName(4)).setCellRenderer(new CellRendererIdOrOutput());
		tableETP.getModel().addTableModelListener(new TableModelListener(){
			public void tableChanged(TableModelEvent e) {				
				for(int column=1;column<tableETP.getColumnCount()-1;column++)
				tableETP.getColumn(tableETP.getColumnName(column)).setCellRenderer(new CellRendererETP());
			}	  		
		});		
		
		tableIPM_dtm=new DefaultTableModel(new Object[][]{
			{cpts.rbtSetM1,app.numberFormat1.format(0d),app.numberFormat1.format(0d)},	
			{cpts.rbtSetM2,app.numberFormat1.format(0d),app.numberFormat1.format(0d)},
			{cpts.rbtSetM3,app.numberFormat1.format(0d),app.numberFormat1.format(0d)},	
		},	tableIPM_FieldName);
		// Never editable. JTable asks this when a cell edit is attempted, such as on a click, so
		// the preset Set button is re-checked at those moments.
		tableIPM=new JTable(tableIPM_dtm){
			private static final long serialVersionUID = -2672658770112927253L;
			public boolean isCellEditable(int row, int column) {
				setBut_SetEnabled();
		        return false;      
		    }
		};		
		tableIPM.addMouseListener(new fgMouseListener());
		tableIPM.getColumnModel().getColumn(0).setPreferredWidth(30);
		tableIPM.setPreferredScrollableViewportSize(new Dimension(20,240));
		// All three columns share the preset renderer, which returns the radio button for column
		// 0.
		tableIPM.getColumn(tableIPM_FieldName[0]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.getColumn(tableIPM_FieldName[1]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.getColumn(tableIPM_FieldName[2]).setCellRenderer(new ColumnRendererIPM());
		tableIPM.setRowHeight(20);
		tableIPM.setGridColor(ps.gridLineColor);
		tableIPM.setShowGrid(true);
		tableIPM.setRowSelectionAllowed(false);			
		ipm.add(new JScrollPane(tableIPM));
		
		ipm.add(palButtonTab1,BorderLayout.SOUTH);
		
		panLog=new Panel_LOG();
		
		panTabLOG.add(panLog);
		
		panTabLOG.add(palButtonTab2,BorderLayout.SOUTH);
	
		JPanel panTabSetting=new JPanel();	
		panTabSetting.setLayout(new BoxLayout(panTabSetting, BoxLayout.Y_AXIS));		
		panTabSET.add(panTabSetting,BorderLayout.NORTH);

		JPanel palSetConnectionLanguage=new JPanel();
		palSetConnectionLanguage.setLayout(new BoxLayout(palSetConnectionLanguage, BoxLayout.X_AXIS));
		JPanel palSetSVC=new JPanel(new BorderLayout());
		JPanel palSetSVCflo=new JPanel(new BorderLayout());
		palSetSVCflo.setPreferredSize(new Dimension(500,200));
		palSetSVC.add(palSetSVCflo,BorderLayout.NORTH);
		JPanel palSetGridSVC=new JPanel(new GridLayout(4,2,0,0));
		palSetSVCflo.add(palSetGridSVC);
		palSetGridSVC.setBorder(BorderFactory.createEtchedBorder());
		
		panTabSetting.add(palSetConnectionLanguage);
		panTabSetting.add(panEthernet);
		panTabSetting.add(palSetSVCflo);
		// Hidden until hcsMcu3 shows it; the other setups and a failed connection hide it again.
		panUpdateFirmware = new PanUpdateFirmware(null);
		panUpdateFirmware.setVisible(false);
		panTabSetting.add(panUpdateFirmware);
		

		JPanel palSetRowSimpL=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowSimpR=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel palSetRowUVLL=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowUVLR=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel palSetRowUCLL=new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JPanel palSetRowUCLR=new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel palSetRowDeOKR=new JPanel(new FlowLayout(FlowLayout.LEFT,35,0));
		
		palSetRowSimpL.setBorder(new EmptyBorder(8,0,0,0));
		palSetRowSimpR.setBorder(new EmptyBorder(8,0,0,0));
		palSetRowUVLL.setBorder(new EmptyBorder(7,0,0,0));
		palSetRowUVLR.setBorder(new EmptyBorder(0,0,0,0));
		palSetRowUCLL.setBorder(new EmptyBorder(7,0,0,0));
		palSetRowUCLR.setBorder(new EmptyBorder(0,0,0,0));
		palSetRowDeOKR.setBorder(new EmptyBorder(0,0,8,0));
		
		JPanel panModel=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));	
		JPanel panCommPort=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));	
		JPanel panLanguage=new JPanel(new FlowLayout(FlowLayout.CENTER,5,10));

		// Entry 0 runs detection; the other entries select a port speed and Ethernet settings by
		// name.
		cmbModel.addItem("(Auto)");
		cmbModel.addItem("HCS-3100");
		cmbModel.addItem("HCS-3102");
		cmbModel.addItem("HCS-3104");
		cmbModel.addItem("HCS-3150");
		cmbModel.addItem("HCS-3200");
		cmbModel.addItem("HCS-3202");
		cmbModel.addItem("HCS-3204");
		cmbModel.addItem("HCS-3300");
		cmbModel.addItem("HCS-3302");
		cmbModel.addItem("HCS-3304");
		cmbModel.addItem("HCS-3400");
		cmbModel.addItem("HCS-3402");
		cmbModel.addItem("HCS-3404");
		cmbModel.addItem("HCS-3600");
		cmbModel.addItem("HCS-3602");
		cmbModel.addItem("HCS-3604");
		cmbModel.addItem("SDP-2210");
		cmbModel.addItem("SDP-2405");
		cmbModel.addItem("SDP-2603");
		cmbModel.addItem("SDP-3618");
		cmbModel.addItem("SDP-3636");
		cmbModel.addItem("SDP-3660");
		cmbModel.addItem("SSP-8080");
		cmbModel.addItem("SSP-8160");
		cmbModel.addItem("SSP-8162");
		cmbModel.addItem("SSP-8320");
		cmbModel.addItem("SSP-8322");
				
		panModel.setBorder(BorderFactory.createEtchedBorder());
		panCommPort.setBorder(BorderFactory.createEtchedBorder());
		// Shown only when the selected model accepts a network connection.
		panEthernet.setBorder(BorderFactory.createEtchedBorder());	
		panEthernet.setVisible(false);
		
		panModel.add(cpts.labModel);
		panModel.add(cmbModel);
		
		panCommPort.add(new JLabel(" "));
		panCommPort.add(cpts.labCommPort);
		panCommPort.add(cmbCommPort);
			
		panLanguage.setBorder(BorderFactory.createEtchedBorder());
		panLanguage.add(cpts.labSetLang);
		panLanguage.add(cmbLanguage);
		
		palSetConnectionLanguage.add(panModel);
		palSetConnectionLanguage.add(panCommPort);	
		palSetConnectionLanguage.add(panLanguage);
		
		// Display-only fields that mirror their sliders. The Runner later parses UVL and UCL from
		// this text after stripping the unit.
		cpts.txtSampling=new JTextField(app.getSampling()+"S");
		cpts.txtSampling.setPreferredSize(new Dimension(50,app.cptsHeight));
		cpts.txtSampling.setEditable(false);
		cpts.txtSampling.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtUVL=new JTextField(ps.getUwl().getVolt()+"V");
		cpts.txtUVL.setPreferredSize(new Dimension(50,app.cptsHeight));
		cpts.txtUVL.setEditable(false);
		cpts.txtUVL.setHorizontalAlignment(JTextField.RIGHT);
		cpts.txtUCL=new JTextField(ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr())+"A");
		cpts.txtUCL.setPreferredSize(new Dimension(50,app.cptsHeight));
		cpts.txtUCL.setEditable(false);
		cpts.txtUCL.setHorizontalAlignment(JTextField.RIGHT);
		
    	// Sampling time from 1 to 300 seconds; only initLogN applies its value.
    	cpts.sliSampling=new JSlider(JSlider.HORIZONTAL, 1,300,app.getSampling());
    	cpts.sliSampling.setPreferredSize(new Dimension(160,app.cptsHeight));
    	cpts.sliSampling.addChangeListener(new MyChangeListener("sliSampling"));    
    	
    	// Same units as the setting sliders: tenths of a volt, and the current display factor for
    	// current. The maxima come from ps.getMax().
    	cpts.sliUVL=new JSlider(JSlider.HORIZONTAL,0,(int)(ps.getMax().getVolt()*10),(int)(ps.getUwl().getVolt()*10));
    	cpts.sliUVL.setPreferredSize(new Dimension(160,34));
    	cpts.sliUVL.addChangeListener(new MyChangeListener("sliUVL"));
    	cpts.sliUVL.setPaintLabels(true);    	
    	
    	cpts.sliUCL=new JSlider(JSlider.HORIZONTAL,0,(int)(ps.getMax().getCurr()*ps.getCurrFormatDisplay()),(int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()));
    	cpts.sliUCL.setPreferredSize(new Dimension(160,34));
    	cpts.sliUCL.addChangeListener(new MyChangeListener("sliUCL"));
    	cpts.sliUCL.setPaintLabels(true);
		
		cpts.butSetDefault.addActionListener(new ButActionListener("butSetDefault"));
		cpts.butSetOK.addActionListener(new ButActionListener("butSetOK"));
		
		
		palSetRowSimpL.add(cpts.labSetSampling);
		palSetRowSimpR.add(cpts.txtSampling);
		palSetRowSimpR.add(cpts.sliSampling);
		palSetRowUVLL.add(cpts.labSetUVL);
		palSetRowUVLR.add(cpts.txtUVL);
		palSetRowUVLR.add(cpts.sliUVL);
		palSetRowUCLL.add(cpts.labSetUCL);
		palSetRowUCLR.add(cpts.txtUCL);
		palSetRowUCLR.add(cpts.sliUCL);
				
		palSetGridSVC.add(palSetRowSimpL);
		palSetGridSVC.add(palSetRowSimpR);
		palSetGridSVC.add(palSetRowUVLL);
		palSetGridSVC.add(palSetRowUVLR);
		palSetGridSVC.add(palSetRowUCLL);
		palSetGridSVC.add(palSetRowUCLR);
		
		palSetRowDeOKR.add(cpts.butSetDefault);
		palSetRowDeOKR.add(cpts.butSetOK);
		palSetRowDeOKR.setBorder(new EmptyBorder(10,0,0,0));
		
		palSetGridSVC.add(new JLabel());
		palSetGridSVC.add(palSetRowDeOKR);		
		
		palTab.add(panTab);
		
		// Run starts disabled until CellRendererETP finds a valid program.
		runButEnable.setRunTable(false);
		palButtonTab0.add(cpts.butERun,BorderLayout.WEST); 
		palButtonTab0.add(cpts.butEClear,BorderLayout.EAST);
		
		cpts.butERun.addActionListener(new ButActionListener("butERun"));
		cpts.butEClear.addActionListener(new ButActionListener("butEClear"));
		
		JPanel palButtonTab1R_W=new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
		JPanel palButtonTab1R_C=new JPanel(new FlowLayout(FlowLayout.LEFT,20,0));
		JPanel palButtonTab1R_E=new JPanel(new FlowLayout(FlowLayout.RIGHT,0,0));
		
		palButtonTab1.add(palButtonTab1R_W,BorderLayout.WEST);
		palButtonTab1.add(palButtonTab1R_C);
		palButtonTab1.add(palButtonTab1R_E,BorderLayout.EAST);
		
		palButtonTab1R_W.add(cpts.butMSet);
		palButtonTab1R_C.add(cpts.butMRead);
		palButtonTab1R_E.add(cpts.butMClear,BorderLayout.EAST);
				
		cpts.butMSet.addActionListener(new ButActionListener("butMSet"));
		// Enabled only by setBut_SetEnabled, once the selected preset is in range.
		cpts.butMSet.setEnabled(false);
		
		cpts.butMRead.addActionListener(new ButActionListener("butMRead"));
		cpts.butMClear.addActionListener(new ButActionListener("butMClear"));
		
		JPanel palButtonTab2L=new JPanel();				
		JPanel palButtonTab2R=new JPanel();	

		JButton butMoveL=new MyButtonIcon("./src/mleft.png");
		JButton butMoveR=new MyButtonIcon("./src/mright.png");
		JButton butZoomL=new MyButtonIcon("./src/mmin.png");
		JButton butZoomR=new MyButtonIcon("./src/mmax.png");
		butMoveL.addActionListener(new ButActionListener("butMoveL"));
		butMoveR.addActionListener(new ButActionListener("butMoveR"));
		butZoomL.addActionListener(new ButActionListener("butZoomL"));
		butZoomR.addActionListener(new ButActionListener("butZoomR"));
		// Range 0..0 until setSliMove sizes it from the log length.
		cpts.sliMove=new JSlider(JSlider.HORIZONTAL,0,0,0);
		cpts.sliMove.setPreferredSize(new Dimension(100,app.cptsHeight));
		// Positions 1 to 27 index zoom; the start position 16 is 30 samples.
		cpts.sliZoom=new JSlider(JSlider.HORIZONTAL,1,zoom.length-1,16);
		cpts.sliZoom.setPreferredSize(new Dimension(100,app.cptsHeight));
		cpts.sliMove.setToolTipText("Horizontal movement");
		cpts.sliZoom.setToolTipText("Zoom");
		cpts.sliMove.addChangeListener(new MyChangeListener("sliMove"));
		cpts.sliZoom.addChangeListener(new MyChangeListener("sliZoom"));
		
		palButtonTab2L.add(cpts.labMove);
		palButtonTab2L.add(butMoveL);
		palButtonTab2L.add(cpts.sliMove);
		palButtonTab2L.add(butMoveR);
		palButtonTab2R.add(cpts.labZoom);
		palButtonTab2R.add(butZoomL);
		palButtonTab2R.add(cpts.sliZoom);
		palButtonTab2R.add(butZoomR);
	
		palButtonTab2.add(palButtonTab2L);
		palButtonTab2.add(palButtonTab2R);
		palButtonTab2L.setBorder(new EmptyBorder(5,0,0,0));				
		palButtonTab2R.setBorder(new EmptyBorder(5,0,0,0));
				
		// Every tab change re-selects the left panel page.
		panTab.addChangeListener(new MyChangeListener("tabs"));
		
		JPanel palStatusBarL=new JPanel(new BorderLayout());				
		palStatusBar.add(palStatusBarL, BorderLayout.CENTER);
		JPanel palStatusBarR=new JPanel(new BorderLayout());			
		palStatusBar.add(palStatusBarR, BorderLayout.EAST);		
		
		JToolBar StatusBarL  = new JToolBar();
		JToolBar StatusBarR  = new JToolBar();
		StatusBarL.setFloatable(false);
		StatusBarR.setFloatable(false);
		StatusBarL.setBorderPainted(false);  
		StatusBarR.setBorderPainted(false);  
		StatusBarL.setLayout(new BorderLayout());
		StatusBarL.setBorder(new EmptyBorder(3,3,3,0));
		
		StatusBarR.setBorder(new EmptyBorder(0,0,0,0));		
		
		cpts.labStbDesc = new Label_Border(" Description: "+app.getDescription());		
		cpts.labStbMaxV = new Label_Border(" MaxV: "+df1.format(ps.getMax().getVolt())+"V ");
		cpts.labStbMaxC = new Label_Border(" MaxC: "+ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getMax().getCurr())+"A ");
		// Hidden until ssp8xxx sets its text and shows it.
		cpts.labStbMaxP = new Label_Border(" MaxP: "+ps.getMaxPower()+"W ");
		cpts.labStbMaxP.setVisible(false);
		cpts.labStbSampl= new Label_Border(" Sampling: "+app.getSampling()+"S ");
		cpts.labStbUVL  = new Label_Border(" UVL: "+df1.format(ps.getUwl().getVolt())+"V ");
		cpts.labStbUCL  = new Label_Border(" UCL: "+ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(ps.getUwl().getCurr())+"A ");
		cpts.labStbVer = new Label_Border(" Ver: "+version+" ");		
	
		StatusBarL.add(cpts.labStbDesc);
		StatusBarR.add(cpts.labStbMaxV);
		StatusBarR.add(cpts.labStbMaxC);
		StatusBarR.add(cpts.labStbMaxP);
		StatusBarR.add(cpts.labStbSampl);
		StatusBarR.add(cpts.labStbUVL);
		StatusBarR.add(cpts.labStbUCL);	
		StatusBarR.add(cpts.labStbVer);
		
		// Layout set after the labels are added; they flow left to right with 5 px gaps.
		StatusBarR.setLayout(new FlowLayout(FlowLayout.LEADING, 5, 3));
		
		palStatusBarL.add(StatusBarL);
		palStatusBarR.add(StatusBarR);			
		
		panCenter.add(palTab, BorderLayout.CENTER);		
		
		add(panCenter,BorderLayout.CENTER);
		add(palLeft,BorderLayout.WEST);
		add(palStatusBar,BorderLayout.SOUTH);		
		panTab.setFont(new JTextField().getFont());		
		
		// The handlers are attached before the last model entry is selected below.
		listener();		
		cmbModel.setSelectedIndex(cmbModel.getItemCount()-1);
		
		new Thread(new Runnable(){
        	public void run(){        		
        		db.readPscs0();
        		
        	}
        	
        }).start();        
	}
	
	/**
	 * Attaches the handlers of the model combo and of the Ethernet Apply button.
	 */
	void listener() {

		cmbModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// "(Auto)" asks the device directly on the event thread instead of setting
				// runNewPort.
				if (cmbModel.getSelectedIndex() == 0) {
					_newComPortConnection();
					return;
				}

				String model = cmbModel.getSelectedItem().toString();

				if (conn != null) {
					// Names starting "SDP-3" use 19200 baud; all other names use 9600.
					conn.setCommPortSpeed(model.startsWith("SDP-3") ? 19200 : 9600);
				}
				

				// These four models get the Ethernet panel with its checkbox ticked. The remote
				// port defaults to 4001 for 8080 and 8888 for the others.
				boolean showEthernet = model.equals("SSP-8080") 
						|| model.equals("SDP-3618") 
						|| model.equals("SDP-3636") 
						|| model.equals("SDP-3660");

				if (showEthernet) {
					panEthernet.chkUseEthernet.setSelected(true);
					panEthernet.txtRemotePort.setText(model.equals("SSP-8080") ? "4001" : "8888");
					panEthernet.setVisible(true);
				} else {
					panEthernet.setVisible(false);
				}
			}
		});

		// With Ethernet ticked, 8080 connects by UDP and SDP models by TCP to the entered address
		// and port; other models keep their current connection type. Unticked returns to serial.
		// Either way detection runs at once, and the port combo is usable only on serial.
		panEthernet.butApply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {

				if (panEthernet.chkUseEthernet.isSelected()) {
					int remotePort = Integer.parseInt(panEthernet.txtRemotePort.getText());

					if (cmbModel.getSelectedItem().toString().equals("SSP-8080")) {
						conn.setConnectionType(EnmConnType.UDP, panEthernet.txtRemoteIP.getText(), remotePort);
					} else if (cmbModel.getSelectedItem().toString().startsWith("SDP")) {
						conn.setConnectionType(EnmConnType.TCP, panEthernet.txtRemoteIP.getText(), remotePort);
					}
					_newComPortConnection();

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
	 * Setup for one model family. Voltage is in tenths for display and setting; current is in
	 * hundredths for three listed models and in tenths otherwise. The presets are read, the preset
	 * tab is ensured, then max, limits and setting are read from the device.
	 */
	void hcs() {
		cmdSet = new CommandSetHCS();
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(10);
		// The model is looked up as a substring of this list, so "3102", "3104" and "3204" get
		// factor 100.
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

		// Max is set before refreshUWC reads the limits.
		ps.setMax(cmdSet.getMax());
		refreshUWC();
		ps.setSetting(cmdSet.getSetting());
		panUpdateFirmware.setVisible(false);
	}

	/**
	 * Like hcs, but the model carries a 4-character prefix, which substring(4) drops before the
	 * list lookup. This family also gets the calibration tab and the firmware panel, and its
	 * output state is read.
	 */
	void hcsMcu3() {
		cmdSet = new CommandSetHCSmcu3();
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(10);
		ps.setVoltFormatSetting(10);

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
		tabRemoveTabComponentAs("ITP");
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
		// Display and setting both use hundredths of a volt and of an ampere.
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		ps.setVoltFormatSetting(100);
		ps.setCurrFormatSetting(100);
		ps.setSetting(cmdSet.getSetting());

		tabRemoveTabComponentAs("WFG");
		// The internal program tab goes to index 0 and the preset tab is removed.
		tabInsertTabComponentAs("ITP");
		tabRemoveTabComponentAs("IPM");
		tabInsertTabComponentAs("CAL");

		// fill the cal tables up to 8 numbered rows
		if (cal.tableV.getRowCount() < 8) {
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
		// setKeyBoard(true) is sent after setup; closing the window and closePort send false.
		cmdSet.setKeyBoard(true);
		refreshUWC();
		panUpdateFirmware.setVisible(false);

		// First connection only: tab 0 is selected, which is the program tab just inserted.
		if (app.isFirstRun) {
			panTab.setSelectedIndex(0);
		}
	}

	void sdpOld() {
		cmdSet = new CommandSetSdpOld();
		cpts.labStbMaxP.setVisible(false);
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		// Older family: display in hundredths, voltage setting in tenths, current setting in
		// hundredths.
		ps.setVoltFormatSetting(10);
		ps.setCurrFormatSetting(100);
		getMemory();

		tabRemoveTabComponentAs("WFG");
		tabRemoveTabComponentAs("ITP");
		tabRemoveTabComponentAs("CAL");
		tabRemoveTabComponentAs("CAL");
		tabInsertTabComponentAs("IPM");

		ps.setMax(cmdSet.getMax());
		refreshUWC();
		ps.setSetting(cmdSet.getSetting());
		ps.setOutput(cmdSet.getOutputIsOn());
		panUpdateFirmware.setVisible(false);
	}

	/**
	 * Setup for 8080. Its all-settings reply is read by fixed positions: char 0 is the ABC
	 * selection, 1 the channel, 2-5 the voltage limit, 6-9 the current limit and 10 output on/off.
	 * 11-19 hold three 3-digit step times, 20-31 six 2-digit transit times, and 4-digit voltages
	 * start at 32, 40 and 48.
	 */
	void ssp8080() {
		ps.setVoltFormatDisplay(100);
		// Current in thousandths and voltage in hundredths; the current setting factor copies the
		// display factor.
		ps.setCurrFormatDisplay(1000);
		ps.setVoltFormatSetting(100);
		ps.setCurrFormatSetting(ps.getCurrFormatDisplay());
		refreshUWC();

		String strAll = cmdSet.getAll();

		// "OK" at position 56 or later means the reply is long enough for every substring read
		// below.
		if (strAll.indexOf("OK") >= 56) {
			int abc = Integer.parseInt(strAll.substring(0, 1));
			ps.setABCSelected(abc);
			int cha = Integer.parseInt(strAll.substring(1, 2));
			ps.setChannel(cha);
			ps.setOutput(strAll.substring(10, 11).equals("1"));

			int row = panWFG.tableABC.getRowCount() - 1;

			// The step times go into the last row of the waveform table and the transit times into
			// the single row of the time table.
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

			// Each channel has its own max pair, and the limits read from the reply are capped at
			// it below.
			if (ps.getChannel() == 0) {
				ps.setMax(new PairVC(16f, 5f));
			} else if (ps.getChannel() == 1) {
				ps.setMax(new PairVC(27f, 3f));
			} else {
				ps.setMax(new PairVC(36f, 2.2f));
			}

			// Example: "1200" divided by 100 gives 12.00 V. On channel 0, a limit read as "1800"
			// (18 V) is capped at 16.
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
				// This model has no current row, so row 1 is removed and the table view shortened
				// to two rows.
				panWFG.dtmABC.removeRow(1);
				panWFG.spanABC.setPreferredSize(new Dimension(240, 60));
			}
			// Row 0 now holds the three voltages.
			row = 0;
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(32, 36)) / ps.getVoltFormatDisplay()), row, 1);
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(40, 44)) / ps.getVoltFormatDisplay()), row, 2);
			panWFG.tableABC.setValueAt(
					app.numberFormat.format(func.getFloat(strAll.substring(48, 52)) / ps.getVoltFormatDisplay()), row, 3);

			panWFG.panTopRange.setVisible(true);
		}

		// ABC selection 0 to 3 maps to the A, B, C and D radio buttons; any other value selects
		// none.
		if (ps.getABCSelected() == 0) {
			panWFG.rbutA.setSelected(true);
		} else if (ps.getABCSelected() == 1) {
			panWFG.rbutB.setSelected(true);
		} else if (ps.getABCSelected() == 2) {
			panWFG.rbutC.setSelected(true);
		} else if (ps.getABCSelected() == 3) {
			panWFG.rbutD.setSelected(true);
		}

		// The setting of the selected memory is read, and its current is capped at the current
		// limit.
		PairVC p = cmdSet.getSetting(ps.getABCSelected());
		ps.setSetting(p);

		if (ps.getSetting().getCurr() > ps.getUwl().getCurr()) {
			ps.getSetting().setCurr(ps.getUwl().getCurr());
		}

		if (app.isFirstRun) {
			panTab.setSelectedIndex(0);
		}

		panUpdateFirmware.setVisible(false);
		// This model hides the max power label.
		cpts.labStbMaxP.setText("");
		cpts.labStbMaxP.setVisible(false);
	}

	/**
	 * Setup for the other '8' models. The reply uses the same first 32 positions as ssp8080, but
	 * holds voltage and current pairs in 8-character slots from 36: voltages at 36, 44 and 52,
	 * currents at 40, 48 and 56. Limits are taken as read, max comes from the command set, and the
	 * max power label is shown.
	 */
	void ssp8xxx() {
		ps.setVoltFormatDisplay(100);
		ps.setCurrFormatDisplay(100);
		ps.setVoltFormatSetting(100);
		ps.setCurrFormatSetting(ps.getCurrFormatDisplay());
		refreshUWC();

		String strAll = cmdSet.getAll();

		// "OK" at 68 or later covers every position read below.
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
				// A current row is put back at index 1 if an earlier setup removed it.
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

			// Example: "0500" divided by 100 is 5.00 A in row 1.
			row = 1;
			float f1 = func.getFloat(strAll.substring(40, 44)) / ps.getCurrFormatDisplay();
			float f2 = func.getFloat(strAll.substring(48, 52)) / ps.getCurrFormatDisplay();
			float f3 = func.getFloat(strAll.substring(56, 60)) / ps.getCurrFormatDisplay();

			panWFG.tableABC.setValueAt(app.numberFormat.format(f1), row, 1);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f2), row, 2);
			panWFG.tableABC.setValueAt(app.numberFormat.format(f3), row, 3);

			// Max comes from the command set here instead of from constants for each channel.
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
		cpts.labStbMaxP.setText(' ' + lang.getString("Lang_MaxP") + ": " + (int) ps.getMaxPower() + "W ");
		cpts.labStbMaxP.setVisible(true);
	}

	/**
	 * Sends setKeyBoard(false) and drops back to the empty command set.
	 */
	void closePort() {
		cmdSet.setKeyBoard(false);
		cmdSet = new CommandSetEmpty();
	}
    
    /**
     * Loads a file into the selected tab's controls, or into log for the LOG tab. The first line
     * must name a file type that tab accepts; otherwise an error is shown and nothing changes.
     * Values stored as mV and mA are divided by 1000. Tabs without a branch here, such as SET,
     * read only the first line.
     */
    void fileOpen(String pathAndFile, LOG log) {
        File csv = new File(pathAndFile);
        try (BufferedReader br = new BufferedReader(new FileReader(csv))) {
            String line = br.readLine();
            if (panTab.getSelectedComponent().getName().equals("WFG")) {
                if (line.indexOf("FileType:PSCS_Data_wfg") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The second line is "Description:..." and everything after its first colon
                // becomes the description. The third line, the save time, is read and skipped.
                line = br.readLine();
                int i = line.indexOf(":");
                String str = line.substring(0, i);
                cpts.txtDescW.setText(line.substring(i + 1));
                line = br.readLine();
                // Each row line is "label,A,B,C"; the column header line ",A,B,C" matches no label
                // and is ignored.
                while (br.ready()) {
                    line = br.readLine();
                    String[] arr = line.split(",");
                    if (arr[0].equals("Voltage(mV)")) {
                        if (arr.length == 4) {
                            // Example: "Voltage(mV),1500,2000,2500" sets 1.5, 2.0 and 2.5 V in
                            // columns A to C.
                            panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[1]) / 1000, 0, 1);
                            panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[2]) / 1000, 0, 2);
                            panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[3]) / 1000, 0, 3);
                        }
                    } else if (arr[0].equals("Current(mA)")) {
                        if (arr.length == 4) {
                            // Current is loaded only while the table has a current row.
                            if (panWFG.tableABC.getRowCount() == 3) {
                                panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[1]) / 1000, 1, 1);
                                panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[2]) / 1000, 1, 2);
                                panWFG.tableABC.setValueAt((float) Integer.parseInt(arr[3]) / 1000, 1, 3);
                            }
                        }
                    } else if (arr[0].equals("Time(S)")) {
                        if (arr.length == 4) {
                            panWFG.tableABC.setValueAt(arr[1], panWFG.tableABC.getRowCount() - 1, 1);
                            panWFG.tableABC.setValueAt(arr[2], panWFG.tableABC.getRowCount() - 1, 2);
                            panWFG.tableABC.setValueAt(arr[3], panWFG.tableABC.getRowCount() - 1, 3);
                        }
                    } else if (arr[0].equals("A-B")) {
                        // The line after "A-B,..." holds the six transit times, loaded only if it
                        // has exactly six fields.
                        line = br.readLine();
                        String[] arrS = line.split(",");
                        if (arrS.length == 6) {
                            for (int i2 = 0; i2 < arrS.length; i2++) {
                                panWFG.tableTime.setValueAt(arrS[i2], 0, i2);
                            }
                        }
                    } else if (arr[0].indexOf("Run") >= 0) {
                        // A space is put before the text after "Run:" to form the item to select.
                        panWFG.cmbRun.setSelectedItem(" " + line.substring(4));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ITP")) {
                // Both program file types load into either program table.
                if (line.indexOf("FileType:PSCS_Data_itp") < 0 && line.indexOf("FileType:PSCS_Data_etp") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int i = line.indexOf(":");
                    String str = line.substring(0, i);
                    if (str.equals("Step")) {
                        // The split starts at the colon, so field 0 is ":ID" and fields 1 to 3 are
                        // voltage, current and time. Example: "Step:3,12000,1500,0:01:30" fills
                        // row r with 12.0 V, 1.5 A and "0:01:30". The header line is skipped
                        // because its field 1 is "Voltage(mV)".
                        String[] arr = line.substring(i).split(",");
                        if (arr.length >= 4) {
                            if (!arr[1].equals("Voltage(mV)")) {
                                float v = Integer.parseInt(arr[1]);
                                float c = Integer.parseInt(arr[2]);
                                String t = arr[3];
                                // Rows are filled in file order regardless of the ID; lines past
                                // the 20th are counted but not stored.
                                if (r < 20) {
                                    panITP.table.setValueAt((v / 1000), r, 1);
                                    panITP.table.setValueAt((c / 1000), r, 2);
                                    panITP.table.setValueAt(t, r, 3);
                                }
                                r++;
                            }
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescI.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
                if (line.indexOf("FileType:PSCS_Data_itp") < 0 && line.indexOf("FileType:PSCS_Data_etp") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int i = line.indexOf(":");
                    String str = line.substring(0, i);
                    if (str.equals("Step")) {
                        String[] arr = line.substring(i).split(",");
                        if (arr.length >= 4) {
                            if (!arr[1].equals("Voltage(mV)")) {
                                float v = Integer.parseInt(arr[1]);
                                float c = Integer.parseInt(arr[2]);
                                String t = arr[3];
                                // Output defaults to on when a line has no fifth field, so a file
                                // without that field loads with every step on. Only "On" counts as
                                // on.
                                boolean b = true;
                                if (arr.length > 4) {
                                    b = arr[4].equals("On");
                                }
                                if (r < 20) {
                                    tableETP.setValueAt((v / 1000), r, 1);
                                    tableETP.setValueAt((c / 1000), r, 2);
                                    tableETP.setValueAt(t, r, 3);
                                    tableETP.setValueAt(b, r, 4);
                                }
                                r++;
                            }
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescE.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("IPM")) {
                // Preset lines are "Preset:ID,mV,mA"; the text after the first comma is split at
                // the next comma.
                if (line.indexOf("FileType:PSCS_Data_ipm") < 0) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                int r = 0;
                while (br.ready()) {
                    line = br.readLine();
                    int i = line.indexOf(":");
                    String str = line.substring(0, i);
                    if (str.equals("Preset")) {
                        // Example: "Preset:2,5000,1000" gives 5.0 V and 1.0 A in row r.
                        i = line.indexOf(",");
                        str = line.substring(i + 1);
                        i = str.indexOf(",");
                        if (!str.substring(0, i).equals("Voltage(mV)")) {
                            float v = func.getFloat(str.substring(0, i));
                            str = str.substring(i + 1);
                            float c = func.getFloat(str);
                            if (r < 3) {
                                tableIPM.setValueAt((v / 1000), r, 1);
                                tableIPM.setValueAt((c / 1000), r, 2);
                            }
                            r++;
                        }
                    } else if (str.equals("Description")) {
                        cpts.txtDescM.setText(line.substring(i + 1));
                    }
                }
            } else if (panTab.getSelectedComponent().getName().equals("LOG")) {
                // The log header must match exactly, unlike the contains test the other tabs use.
                if (!line.equals("FileType:PSCS_Data_Log")) {
                    JOptionPane.showMessageDialog(new Frame(), "lid.Unrecognized_file_format!", app.name, JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // Previous samples are dropped first, so a file with no records leaves an empty
                // log and rbtLog unchanged.
                if (log.arr != null) log.arr.clear();
                while (br.ready()) {
                    PairVC vc = new PairVC();
                    line = br.readLine();
                    int i = line.indexOf(":");
                    String str = line.substring(0, i);
                    // Record lines are "Rec:ID,mV,mA". The header line begins with "Record", so it
                    // matches no branch.
                    if (str.equals("Rec")) {
                        i = line.indexOf(",");
                        String strVC = line.substring(i + 1);
                        i = strVC.indexOf(",");
                        vc.setVolt(func.getFloat(strVC.substring(0, i)) / 1000);
                        vc.setCurr(func.getFloat(strVC.substring(i + 1)) / 1000);
                        log.arr.add(vc);
                    } else if (str.equals("Description")) {
                        log.desc = line.substring(i + 1);
                    } else if (str.equals("StartTime")) {
                        // A start time in another format falls back to the load time.
                        try {
                            log.startDateTime = dateFormat.parse(line.substring(i + 1));
                        } catch (ParseException ex) {
                            log.startDateTime = new Date();
                        }
                    } else if (str.equals("Sampling")) {
                        // "Sampling:3S" gives 3.
                        log.sampling = Integer.parseInt(line.substring(i + 1).replace("S", ""));
                    } else if (str.equals("RecordID")) {

                    }
                }
                // The view switches to the imported log only when it has samples; the caller
                // recomputes the chart ranges.
                if (log.arr.size() > 0) {
                    cpts.rbtLog.setEnabled(true);
                    cpts.rbtLog.setSelected(true);
                }
            }
            // A missing file or a read error ends loading with a message, and controls filled
            // before it keep their values.
            br.close();
        } catch (FileNotFoundException e) {
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), app.name, JOptionPane.ERROR_MESSAGE);
        } catch (IOException e) {
            JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), app.name, JOptionPane.ERROR_MESSAGE);
        }        
    }
    
    /**
     * Writes the selected tab's data as text with CRLF line endings: a FileType line, the
     * description, the save time (logs store StartTime and Sampling instead), a header line, then
     * one line per row. Voltages and currents are written as rounded mV and mA integers, which
     * fileOpen divides by 1000. log is used only on the LOG tab.
     */
    void fileSave(String pathAndFile, LOG log) {
        String rn = "\r\n";
        try (BufferedWriter w = new BufferedWriter(new FileWriter(pathAndFile))) {
            if (panTab.getSelectedComponent().getName().equals("WFG")) {
                w.write("FileType:PSCS_Data_wfg" + rn);
                w.write("Description:" + cpts.txtDescW.getText() + rn);
                w.write("SaveTime:" + dateFormat.format(new Date()) + rn);
                w.write(",A,B,C" + rn);
                String[] rowNames = new String[]{"Voltage(mV)", "Current(mA)", "Time(S)"};
                // The row label comes from rowNames by row index, and the last row is always the time
                // row, written as text. The other rows are scaled to integers, so 1.2345 V becomes
                // 1235 mV.
                for (int row = 0; row < panWFG.tableABC.getRowCount(); row++) {
                    if (row == panWFG.tableABC.getRowCount() - 1) {
                        w.write(rowNames[rowNames.length - 1]
                                + "," + panWFG.tableABC.getValueAt(row, 1).toString()
                                + "," + panWFG.tableABC.getValueAt(row, 2).toString()
                                + "," + panWFG.tableABC.getValueAt(row, 3).toString() + rn);
                    } else {
                        w.write(rowNames[row]
                                + "," + Math.round(app.parseFloat(panWFG.tableABC.getValueAt(row, 1).toString()) * 1000)
                                + "," + Math.round(app.parseFloat(panWFG.tableABC.getValueAt(row, 2).toString()) * 1000)
                                + "," + Math.round(app.parseFloat(panWFG.tableABC.getValueAt(row, 3).toString()) * 1000) + rn);
                    }
                }
                // The header line fileOpen looks for, followed by the six transit times.
                w.write("A-B,B-A,A-C,C-A,B-C,C-B" + rn);
                w.write(panWFG.tableTime.getValueAt(0, 0).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 1).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 2).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 3).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 4).toString()
                        + "," + panWFG.tableTime.getValueAt(0, 5).toString() + rn);

                // The combo text is trimmed; fileOpen puts a leading space back.
                w.write("Run:" + panWFG.cmbRun.getSelectedItem().toString().trim() + rn);

            } else if (panTab.getSelectedComponent().getName().equals("ITP")) {
                w.write("FileType:PSCS_Data_itp" + rn);
                w.write("Description:" + cpts.txtDescI.getText() + rn);
                w.write("SaveTime:" + dateFormat.format(new Date()) + rn);
                w.write("Step:ID,Voltage(mV),Current(mA),Time" + rn);
                // All 20 rows are written, including unused ones with time 0:00:00.
                for (int i = 0; i < 20; i++) {
                    w.write("Step:" + (i + 1)
                            + "," + Math.round(app.parseFloat(panITP.table.getValueAt(i, 1).toString()) * 1000)
                            + "," + Math.round(app.parseFloat(panITP.table.getValueAt(i, 2).toString()) * 1000)
                            + "," + panITP.table.getValueAt(i, 3) + rn);
                }
            } else if (panTab.getSelectedComponent().getName().equals("ETP")) {
                w.write("FileType:PSCS_Data_etp" + rn);
                w.write("Description:" + cpts.txtDescE.getText() + rn);
                w.write("SaveTime:" + dateFormat.format(new Date()) + rn);
                w.write("Step:ID,Voltage(mV),Current(mA),Time,Output" + rn);
                for (int i = 0; i < 20; i++) {
                    String strOut;
                    if (tableETP.getValueAt(i, 4).toString() == "true")
                        strOut = "On";
                    else
                        strOut="Off";
                    w.write("Step:" + (i + 1)
                            + "," + Math.round(app.parseFloat(tableETP.getValueAt(i, 1).toString()) * 1000)
                            + "," + Math.round(app.parseFloat(tableETP.getValueAt(i, 2).toString()) * 1000)
                            + "," + tableETP.getValueAt(i, 3) 
                            + "," + strOut
                            + rn);
                }

            } else if (panTab.getSelectedComponent().getName().equals("IPM")) {
                w.write("FileType:PSCS_Data_ipm" + rn);
                w.write("Description:" + cpts.txtDescM.getText() + rn);
                w.write("SaveTime:" + dateFormat.format(new Date()) + rn);
                w.write("Preset:ID,Voltage(mV),Current(mA)" + rn);
                // Three preset lines; which preset is selected is not stored.
                for (int i = 0; i < 3; i++) {
                    w.write("Preset:" + (i + 1)
                            + "," + Math.round(app.parseFloat(tableIPM.getValueAt(i, 1).toString()) * 1000)
                            + "," + Math.round(app.parseFloat(tableIPM.getValueAt(i, 2).toString()) * 1000) + rn);
                }
            } else if (panTab.getSelectedComponent().getName().equals("LOG")) {
                w.write("FileType:PSCS_Data_Log" + rn);
                w.write("Description:" + log.desc + rn);
                // dateFormat here must match the one fileOpen parses with.
                w.write("StartTime:" + dateFormat.format(log.startDateTime) + rn);
                // The sampling written is the one the log was recorded (or imported) with.
                w.write("Sampling:" + log.sampling + "S" + rn);
                w.write("Record:ID,Voltage(mV),Current(mA)" + rn);
                for (int i = 0; i < log.arr.size(); i++) {
                    // Null samples are skipped, so the file holds the other records.
                    if (log.arr.get(i) == null) continue;
                    // Record IDs keep the list position, so a skipped null leaves a gap in the
                    // numbering; fileOpen does not read the IDs.
                    w.write("Rec:" + i
                            + "," + Math.round(log.arr.get(i).getVolt() * 1000)
                            + "," + Math.round(log.arr.get(i).getCurr() * 1000) + rn);
                }
            }
            w.flush();
            w.close();
        } catch (IOException ex) {
            // The file could not be written: the user is told, so no save is taken for done.
            JOptionPane.showMessageDialog(this, ex.getLocalizedMessage(), app.name, JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Fills the preset table from the device and selects the preset equal to the current setting.
     * When the command set returns no presets, every cell is set to 0. Equality is an exact float
     * comparison, so a setting that differs at all selects nothing and leaves the radios as they
     * were.
     */
    private void getMemory() {
        float[][] arr = cmdSet.getPresetMemory();

        if (arr == null) {
            tableIPM_dtm.setValueAt(0, 0, 1);
            tableIPM_dtm.setValueAt(0, 0, 2);
            tableIPM_dtm.setValueAt(0, 1, 1);
            tableIPM_dtm.setValueAt(0, 1, 2);
            tableIPM_dtm.setValueAt(0, 2, 1);
            tableIPM_dtm.setValueAt(0, 2, 2);
        } else {
            tableIPM_dtm.setValueAt(arr[0][0], 0, 1);
            tableIPM_dtm.setValueAt(arr[0][1], 0, 2);
            tableIPM_dtm.setValueAt(arr[1][0], 1, 1);
            tableIPM_dtm.setValueAt(arr[1][1], 1, 2);
            tableIPM_dtm.setValueAt(arr[2][0], 2, 1);
            tableIPM_dtm.setValueAt(arr[2][1], 2, 2);
            if (ps.getSetting().getVolt() == arr[0][0] && ps.getSetting().getCurr() == arr[0][1]) {
                cpts.rbtSetM1.setSelected(true);
            } else if (ps.getSetting().getVolt() == arr[1][0] && ps.getSetting().getCurr() == arr[1][1]) {
                cpts.rbtSetM2.setSelected(true);
            } else if (ps.getSetting().getVolt() == arr[2][0] && ps.getSetting().getCurr() == arr[2][1]) {
                cpts.rbtSetM3.setSelected(true);
            }
        }
        // The Set button is re-checked against the new values.
        tableIPM.repaint();
        setBut_SetEnabled();
    }

    /**
     * Builds the window title from the model suffix. The 8080 rating follows ps.getChannel() at
     * call time; an unknown model gives the bare "Rating: ".
     */
    private String getTitle(String strModel) {
        String strTitle = "Rating: ";
        if (strModel.endsWith("3100")) {
            strTitle = "Rating: 18V 10A";
        } else if (strModel.endsWith("3102")) {
            strTitle = "Rating: 36V 5A";
        } else if (strModel.endsWith("3104")) {
            // 2.5 goes through DecimalFormat, so its separator follows the default locale, giving
            // "2,5" where the locale uses a comma.
            strTitle = "Rating: 60V " + new DecimalFormat("0.0").format(2.5) + "A";
        } else if (strModel.endsWith("3150")) {
            strTitle = "Rating: 18V 15A";
        } else if (strModel.endsWith("3200")) {
            strTitle = "Rating: 18V 20A";
        } else if (strModel.endsWith("3202")) {
            strTitle = "Rating: 36V 10A";
        } else if (strModel.endsWith("3204")) {
            strTitle = "Rating: 60V 5A";
        } else if (strModel.endsWith("3300")) {
            strTitle = "Rating: 15V 30A";
        } else if (strModel.endsWith("3302")) {
            strTitle = "Rating: 30V 15A";
        } else if (strModel.endsWith("3304")) {
            strTitle = "Rating: 60V 8A";
        } else if (strModel.endsWith("3400")) {
            strTitle = "Rating: 15V 40A";
        } else if (strModel.endsWith("3402")) {
            strTitle = "Rating: 30V 20A";
        } else if (strModel.endsWith("3404")) {
            strTitle = "Rating: 60V 10A";
        } else if (strModel.endsWith("3600")) {
            strTitle = "Rating: 15V 60A";
        } else if (strModel.endsWith("3602")) {
            strTitle = "Rating: 30V 30A";
        } else if (strModel.endsWith("3604")) {
            strTitle = "Rating: 60V 15A";

        }  else if (strModel.endsWith("SDP-3618")) {
            strTitle = "Rating: 18V 21A";
        } else if (strModel.endsWith("SDP-3636")) {
            strTitle = "Rating: 36V 11A";
        } else if (strModel.endsWith("SDP-3660")) {
            strTitle = "Rating: 60V 6A";
        } else if (strModel.endsWith("8080")) {
            // rating depends on the selected output channel
            if (ps.getChannel() == 0)
                strTitle = "Rating: 16V 5A";
            else if (ps.getChannel() == 1)
                strTitle = "Rating: 27V 3A";
            else
                strTitle = "Rating: 36V 2.2A";
        } else if (strModel.endsWith("8160")) {
            strTitle = "Rating: 42V 10A 160W";
        } else if (strModel.endsWith("8162")) {
            strTitle = "Rating: 84V 5A 160W";
        } else if (strModel.endsWith("8320")) {
            strTitle = "Rating: 42V 20A 320W";
        } else if (strModel.endsWith("8322")) {
            strTitle = "Rating: 84V 10A 320W";
        } else {
            strTitle = "Rating: ";
        }
        return strTitle;
    }

	/**
	 * Draws the ITP, ETP or preset table onto a page of width w. It counts the rows to print and
	 * divides the width, minus 20 px margins on each side, evenly among the columns. It then draws
	 * the title, description, header and cells, and last the grid over the header plus those rows.
	 */
	void print_ItpEtpIpm(Graphics g, int w, int h) {
		
		
		String str = "";
		int row = 0;
		int col = 1;
		// Header baseline at y0 + 10 = 100; the baseline of printed row n is y0 + n × 20 + 10.
		int x0 = 20;
		int y0 = 90;
		int table0H = 10;
		int table0W = w - x0 * 2;

		int ColWidth = 10;
		int RowHeight = 20;
		g.setColor(Color.black);
		g.setFont(fontPrint);

		if (panTab.getSelectedComponent().getName().equals("ITP")) {
			for (int i = 0; i < panITP.table.getRowCount(); i++) {
				str = panITP.table.getValueAt(i, 3).toString();
				// Counting stops at the first step whose time is zero: "0:01:30" becomes "00130",
				// which is 130 > 0, while "0:00:00" becomes 0. Steps after a zero step are not
				// printed.
				str = str.replace(":", "");
				if (Integer.parseInt(str) > 0)
					row = i + 1;
				else
					break;
			}
			col = 4;
		} else if (panTab.getSelectedComponent().getName().equals("ETP")) {
			for (int i = 0; i < tableETP.getRowCount(); i++) {
				str = tableETP.getValueAt(i, 3).toString();
				str = str.replace(":", "");
				if (Integer.parseInt(str) > 0)
					row = i + 1;
				else
					break;
			}
			col = 5;
		} else // IPM
		{
			// Presets always print three rows and three columns.
			row = 3;
			col = 3;
		}

		// Example: w of 800 gives a 760 px table, so five ETP columns are 152 px each.
		ColWidth = table0W / col;

		// start to paint
		if (panTab.getSelectedComponent().getName().equals("ITP")) {
			
			str = lang.getString("Lang_Internal_Timed_Program");
			g.drawString(str, (w - g.getFontMetrics().stringWidth(str)) / 2, 47);
			str = lang.getString("Lang_Description") + ": "
					+ cpts.txtDescI.getText();
			g.drawString(str, x0, 77);
			
			for (int i = 0; i < col; i++) {
				str = panITP.table.getColumnName(i);
				g.drawString(str, x0 + ColWidth * i
						+ (ColWidth - g.getFontMetrics().stringWidth(str)) / 2,
						y0 + 10);
			}
			// Voltage and current use the format for the display factor; the other columns print
			// as text.
			for (int y = 0; y < row; y++)
				for (int x = 0; x < col; x++) {
					if (x == 1)
						str = ps.getDecimalFormat(
								ps.getVoltFormatDisplay()).format(	panITP.table.getValueAt(y, x));
					else if (x == 2)
						str = ps.getDecimalFormat(
								ps.getCurrFormatDisplay()).format(panITP.table.getValueAt(y, x));
					else
						str = panITP.table.getValueAt(y, x).toString();
					g.drawString(str,
									x0
											+ ColWidth
											* x
											+ (ColWidth - g.getFontMetrics().stringWidth(
													str)) / 2, y0 + (y + 1)
											* RowHeight + 10);
				}
		} else if (panTab.getSelectedComponent().getName().equals("ETP")) {
			str = lang.getString("Lang_External_Timed_Program") ;
			g.drawString(str, (w - g.getFontMetrics().stringWidth(str)) / 2, 47);
			str = lang.getString("Lang_Description")	+ ": " + cpts.txtDescE.getText();
			g.drawString(str, x0, 77);
			
			for (int i = 0; i < col; i++) {
				str = tableETP_FieldName[i];
				g.drawString(str,
						x0	+ ColWidth * i	+ (ColWidth - g.getFontMetrics().stringWidth(str)) / 2,
						y0 + 10);
			}

			// display each field
			int x1 = x0 + ColWidth * 4 + ColWidth / 2 - 5;
			for (int y = 0; y < row;
			y++) {
				// The last column is drawn as a checkbox below, not as text.
				for (int x = 0; x < col - 1; x++) {
					if (x == 1)
						str = ps.getDecimalFormat(
								ps.getVoltFormatDisplay()).format(tableETP.getValueAt(y, x));
					else if (x == 2)
						str = ps.getDecimalFormat(
								ps.getCurrFormatDisplay()).format(tableETP.getValueAt(y, x));
					else
						str = tableETP.getValueAt(y, x).toString();
					g.drawString(str,
									x0
											+ ColWidth
											* x
											+ (ColWidth - g.getFontMetrics().stringWidth(
													str)) / 2, y0 + (y + 1)
											* RowHeight + 10);
				}

				// output checkbox
				int y1 = y0 + (y + 1) * RowHeight + 1;
				// A 10 px box; a tick made of two lines marks output on.
				g.drawRect(x1, y1, 10, 10);
				if (Boolean.parseBoolean(tableETP.getValueAt(y, 4).toString())) {
					g.drawLine(x1 + 3, y1 + 4, x1 + 3, y1 + 7);
					g.drawLine(x1 + 3, y1 + 7, x1 + 8, y1 + 2);
				}

			} // end y
		} else // IPM
		{
			str = lang.getString("Lang_Internal_Preset_Memory");
			g.drawString(str, (w - g.getFontMetrics().stringWidth(str)) / 2, 47);
			str = lang.getString("Lang_Description") + ": "
					+ cpts.txtDescM.getText();
			g.drawString(str, x0, 77);
			
			for (int i = 0; i < col; i++) {
				str = tableIPM_FieldName[i];
				g.drawString(str, x0 + ColWidth * i
						+ (ColWidth - g.getFontMetrics().stringWidth(str)) / 2,
						y0 + 10);
			}
			
			// The oval and its dot are drawn 13 px left of the preset label, and the dot marks the
			// selected preset.
			int x1 = x0 + (ColWidth - g.getFontMetrics().stringWidth(str)) / 2 + 5;			
			for (int y = 0; y < row; y++) {
				if (y == 0) str = cpts.rbtSetM1.getText();
				else if (y == 1) str = cpts.rbtSetM2.getText();
				else str = cpts.rbtSetM3.getText();
				g.drawOval(x1-13, y0 + (y + 1) * RowHeight + 1, 8, 8);
				if (cpts.rbtSetM1.isSelected() && y == 0)
					g.fillOval(x1-11, y0 + (y + 1) * RowHeight+3, 4, 4);
				if (cpts.rbtSetM2.isSelected() && y == 1)
					g.fillOval(x1-11, y0 + (y + 1) * RowHeight+3, 4, 4);
				if (cpts.rbtSetM3.isSelected() && y == 2)
					g.fillOval(x1-11, y0 + (y + 1) * RowHeight+3, 4, 4);
				
				g.drawString(lang.getString("Lang_Preset"), x1, y0 + (y + 1)
						* RowHeight + 10);
				g.drawString(y + 1 + "", x1 + g.getFontMetrics().stringWidth(lang.getString("Lang_Preset")) + 5, y0 + (y + 1)
						* RowHeight + 10);

				// Column 0 is drawn above as label plus number, so the values start at column 1.
				for (int x = 1; x < col; x++) {
					if (x == 1)
						str = ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(tableIPM.getValueAt(y, x));
					else if (x == 2)
						str = ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(tableIPM.getValueAt(y, x));
					else
						str = tableIPM.getValueAt(y, x).toString();
					g.drawString(str, x0 + ColWidth * x
							+ (ColWidth - g.getFontMetrics().stringWidth(str))
							/ 2, y0 + (y + 1) * RowHeight + 10);
				}
			} // end y
		}

		// table grid, including the header row
		row++;
		// The header counts as a row for the grid, and y0 moves up 4 px so the lines frame the
		// text baselines.
		y0 -= 4;

		table0H = row * RowHeight;
		for (int x = 0; x <= col; x++) {
			g.drawLine(x0 + ColWidth * x, y0, x0 + ColWidth * x, y0 + table0H);
		}
		for (int y = 0; y <= row; y++) {
			g.drawLine(x0, y0 + RowHeight * y, x0 + table0W, y0 + RowHeight * y);
		}

	}

	/**
	 * Draws a log chart into width × height. Screen mode (isPage false) fills the plot black with
	 * a dark grid; page mode uses a light grid on the page. box supplies the plot rectangle, the
	 * axis ranges and the visible sample window. Voltage, current and power are plotted against
	 * their own axes, newest sample at the right edge and older ones moving left.
	 */
	void print_LOG(Graphics g, LOG log, int width, int height, boolean isPage) {
		String str = "";

		Graphics2D g2 = (Graphics2D) g;
		g.setFont(fontPrint);
		g.setColor(Color.black);

		// A zero size means the panel is not laid out yet, so nothing is drawn.
		if ((height == 0 | width == 0))	return;
		
		Color B0 = new Color(60,60,60);
		Color B1 = new Color(120,120,120);
		
		Color cBLACK = Color.black;
		Color cGrayBoxL = new Color(200, 200, 200);
		Color cVOLT = app.colorVolt;
		Color cCURR = app.colorCurr;
		Color cPOWER = app.colorPower;
		
		///////////////////////////
		// Calculate
		///////////////////////////
		FrmPSCS.box.setBox(width, height);
		float fromY, toY;
		
		if (!isPage){
			g.setColor(new Color(0, 0, 0));			
			g.fillRect(FrmPSCS.box.x1,FrmPSCS.box.y1,FrmPSCS.box.Width,FrmPSCS.box.Height);
		}
		

		// draw 10x10 grid
		for (int y = 1; y < 10; y++) {
			if (!isPage) g.setColor(new Color(50, 50, 50));
			else g.setColor(cGrayBoxL);
			// Each line's position is computed as a fraction of the size, so rounding does not
			// accumulate: a 400 px plot gets lines at 40, 80 and so on up to 360.
			int y0 = Math.round(FrmPSCS.box.Height / 10.0F * y);
			g.drawLine(FrmPSCS.box.x1, FrmPSCS.box.y1 + y0, FrmPSCS.box.x2,FrmPSCS.box.y1 + y0);
			int x0 = Math.round(FrmPSCS.box.Width / 10.0F * y)-1;
			g.drawLine(FrmPSCS.box.x1 + x0, FrmPSCS.box.y1, FrmPSCS.box.x1 + x0, FrmPSCS.box.y2);
		}

		// center lines
		{
			if (!isPage) g.setColor(new Color(100, 100, 100));
			else g.setColor(new Color(160, 160, 160));
			int x0 = Math.round(FrmPSCS.box.Height / 10.0F * 5.0F);
			g.drawLine(FrmPSCS.box.x1, FrmPSCS.box.y1 + x0, FrmPSCS.box.x2,	FrmPSCS.box.y1 + x0);
			x0 = Math.round(FrmPSCS.box.Width / 10.0F * 5.0F) - 1;
			g.drawLine(FrmPSCS.box.x1 + x0, FrmPSCS.box.y1, FrmPSCS.box.x1 + x0,	FrmPSCS.box.y2);
		}

		// write caption
		g.setColor(cBLACK);
		// Title centred at baseline 27.
		str = lang.getString("Lang_Data_Log");
		g.drawString(str, (width - g.getFontMetrics().stringWidth(str)) / 2, 27);

		// write description
		if (cpts.rbtNow.isSelected()) if (logN.desc == null) str = ""; else str = logN.desc;
		else if (logO.desc == null) str = ""; else str = logO.desc;
		
		
		
		// The description comes from the log chosen by rbtNow, not from the log argument.
		g.drawString(lang.getString("Lang_Description") + ": " + str, 36, FrmPSCS.box.y1 - 23);

		// 左邊,VOLT
		g2.setStroke(new BasicStroke(2));
		g.setColor(cVOLT);
		
		// Labels show the min at the bottom, the midpoint, and the max at the top. initVCP_MaxMin
		// gives integer ranges with an even span, so the midpoint is whole: 0 to 14 V gives "7V".
		str = FrmPSCS.box.voltMin + "V";
		g.drawString(str, FrmPSCS.box.x1 - 8 - g.getFontMetrics().stringWidth(str),FrmPSCS.box.y2 + 4);
		str = (FrmPSCS.box.voltMin + (FrmPSCS.box.voltMax - FrmPSCS.box.voltMin)/ 2) + "V";
		g.drawString(str, FrmPSCS.box.x1 - 8 - g.getFontMetrics().stringWidth(str),	FrmPSCS.box.y1 + (FrmPSCS.box.y2 - FrmPSCS.box.y1)/ 2 + 4);
		str = FrmPSCS.box.voltMax + "V";
		g.drawString(str, FrmPSCS.box.x1 - 8 - g.getFontMetrics().stringWidth(str),	FrmPSCS.box.y1 + 4);

		// CURR
		g.setColor(cCURR);
		str = FrmPSCS.box.currMin + "A";
		g.drawString(str, FrmPSCS.box.x2 + 9, FrmPSCS.box.y2 + 4);
		str = (FrmPSCS.box.currMin + (FrmPSCS.box.currMax - FrmPSCS.box.currMin)/ 2) + "A";
		g.drawString(str, FrmPSCS.box.x2 + 9, FrmPSCS.box.y1+ (FrmPSCS.box.y2 - FrmPSCS.box.y1)/ 2 + 4);
		str = FrmPSCS.box.currMax + "A";
		g.drawString(str, FrmPSCS.box.x2 + 9, FrmPSCS.box.y1 + 4);

		// POWER
		g.setColor(cPOWER);
		str = FrmPSCS.box.powerMin + "W";
		g.drawString(str, FrmPSCS.box.x2 + 48, FrmPSCS.box.y2 + 4);
		str = (FrmPSCS.box.powerMin + (FrmPSCS.box.powerMax - FrmPSCS.box.powerMin)/ 2)	+ "W";
		g.drawString(str, FrmPSCS.box.x2 + 48, FrmPSCS.box.y1+ (FrmPSCS.box.y2 - FrmPSCS.box.y1)/ 2 + 4);
		str = FrmPSCS.box.powerMax + "W";
		g.drawString(str, FrmPSCS.box.x2 + 48, FrmPSCS.box.y1 + 4);

		// x coodinate: from Start to End
		// 下方
		g.setColor(cBLACK);
		// The right edge is RowStart samples back and the left edge RowEnd, in seconds using
		// app.getSampling(). Example: window 0 to 30 at 3 s prints "0S" on the right, "45S" in the
		// middle and "90S" on the left.
		str = (FrmPSCS.box.RowStart*app.getSampling()) + "S";
		g.drawString(str,FrmPSCS.box.x2 - g.getFontMetrics().stringWidth(str) / 2,	FrmPSCS.box.y2 + 24);
		
		
		str = ((FrmPSCS.box.RowStart + (FrmPSCS.box.RowEnd - FrmPSCS.box.RowStart)/ 2) * app.getSampling()) + "S";
		g.drawString(str, FrmPSCS.box.x1 + FrmPSCS.box.Width / 2- g.getFontMetrics().stringWidth(str) / 2,FrmPSCS.box.y2 + 24);
		
		str = ((FrmPSCS.box.RowEnd) * app.getSampling()) + "S";
		g.drawString(str, FrmPSCS.box.x1 - g.getFontMetrics().stringWidth(str) / 2,	FrmPSCS.box.y2 + 24);

		////////////////////////////////////////////
		// START TIME & LEGEND
		////////////////////////////////////////////
		
		int gap=12; //GAP BTWN TITLE
		// The legend is laid out leftwards from the right margin. Each entry is its name, then 5
		// px, then a 16 px line in its colour, then a 12 px gap before the next entry.
		int glen=16;
		int x1,y1;
		int y0=FrmPSCS.box.y2+50;
		y1=y0+3;
		
		// The start time is printed only when it is known.
		if (log.startDateTime != null) {
			str = lang.getString("Lang_Start_Time") + ": "	+ dateFormat.format(log.startDateTime);
			
			g.drawString(str, 36, y1);
		}
		
		x1=width- 36;
		str = lang.getString("Lang_Power");
		x1-= g.getFontMetrics().stringWidth(str);
		g.setColor(cBLACK);
		g.drawString(str, x1, y1);		
		x1-=5; //SPACE BTWN TITLE AND LINE
		g.setColor(cPOWER);
		g.drawLine(x1, y0, x1 - glen, y0);
		
		
		x1=x1-glen-gap;
		str = lang.getString("Lang_Current");
		x1-= g.getFontMetrics().stringWidth(str);
		g.setColor(cBLACK);
		g.drawString(str, x1, y1);		
		x1-=5; //SPACE BTWN TITLE AND LINE
		g.setColor(cCURR);
		g.drawLine(x1, y0, x1 - glen, y0);
		
		x1=x1-glen-gap;
		str = lang.getString("Lang_Voltage");
		x1-= g.getFontMetrics().stringWidth(str);
		g.setColor(cBLACK);
		g.drawString(str, x1, y1);		
		x1-=5; //SPACE BTWN TITLE AND LINE
		g.setColor(cVOLT);
		g.drawLine(x1, y0, x1 - glen, y0);
		
		////////////////////////////////////////////
		// DRAW VOLT, CURR & POWER LINES
		////////////////////////////////////////////
		int row=0;
		
		// Each segment joins sample x with the one before it, so at least two samples are needed.
		// row counts how many steps back from the newest sample the segment starts.
		if (log.arr.size() > 1) {
			for (int x = log.arr.size() - 1; x > 0; x--) {
				if (row >= FrmPSCS.box.RowStart && row < FrmPSCS.box.RowEnd) {
					// A null at either end skips that segment, but row still advances, so later
					// segments keep their place in time.
					if ((log.arr.get(x) != null) && (log.arr.get(x - 1) != null)) {
						// draw VOLT
						fromY = (FrmPSCS.box.y1* (log.arr.get(x).getVolt() - FrmPSCS.box.voltMin) + (FrmPSCS.box.voltMax - log.arr.get(x).getVolt())* (FrmPSCS.box.y2))/ (FrmPSCS.box.voltMax - FrmPSCS.box.voltMin);
						// Linear map with the max at y1 and the min at y2. With y1 80, y2 480 and
						// range 0 to 10, 5 V gives (80×5 + 5×480)/10 = 280, halfway down.
						toY = (FrmPSCS.box.y1* (log.arr.get(x - 1).getVolt() - FrmPSCS.box.voltMin) + (FrmPSCS.box.voltMax - log.arr.get(x - 1)	.getVolt())* (FrmPSCS.box.y2))/ (FrmPSCS.box.voltMax - FrmPSCS.box.voltMin);
						g.setColor(cVOLT);
						// x moves left by ColWidth for each step back from the newest sample.
						g.drawLine(FrmPSCS.box.x2 - Math.round(FrmPSCS.box.ColWidth * (row - FrmPSCS.box.RowStart)), Math.round(fromY),
								FrmPSCS.box.x2 - Math.round(FrmPSCS.box.ColWidth * (row - FrmPSCS.box.RowStart + 1)), Math.round(toY));

						// draw CURR
						fromY = (FrmPSCS.box.y1* (log.arr.get(x).getCurr() - FrmPSCS.box.currMin) + (FrmPSCS.box.currMax - log.arr.get(x).getCurr())* (FrmPSCS.box.y2))/ (FrmPSCS.box.currMax - FrmPSCS.box.currMin);
						toY = (FrmPSCS.box.y1* (log.arr.get(x - 1).getCurr() - FrmPSCS.box.currMin) + (FrmPSCS.box.currMax - log.arr.get(x - 1).getCurr())* (FrmPSCS.box.y2))/ (FrmPSCS.box.currMax - FrmPSCS.box.currMin);
						g.setColor(cCURR);
						g.drawLine(FrmPSCS.box.x2 - Math.round(FrmPSCS.box.ColWidth * (row - FrmPSCS.box.RowStart)), Math.round(fromY),
								FrmPSCS.box.x2 - Math.round(FrmPSCS.box.ColWidth * (row - FrmPSCS.box.RowStart + 1)), Math.round(toY));

						// draw POWER
						fromY = (FrmPSCS.box.y1* (log.arr.get(x).getVolt()* log.arr.get(x).getCurr() - FrmPSCS.box.powerMin) + (FrmPSCS.box.powerMax - log.arr.get(x).getVolt()* log.arr.get(x)	.getCurr())* (FrmPSCS.box.y2))/ (FrmPSCS.box.powerMax - FrmPSCS.box.powerMin);
						toY = (FrmPSCS.box.y1* (log.arr.get(x - 1).getVolt()* log.arr.get(x - 1).getCurr() - FrmPSCS.box.powerMin) + (FrmPSCS.box.powerMax - log.arr.get(x - 1).getVolt()* log.arr.get(x - 1).getCurr())* (FrmPSCS.box.y2))/ (FrmPSCS.box.powerMax - FrmPSCS.box.powerMin);
						g.setColor(cPOWER);
						g.drawLine(FrmPSCS.box.x2 - Math.round(FrmPSCS.box.ColWidth * (row - FrmPSCS.box.RowStart)), Math.round(fromY),
								FrmPSCS.box.x2 - Math.round(FrmPSCS.box.ColWidth * (row - FrmPSCS.box.RowStart + 1)), Math.round(toY));

					}
				} else if (row >= FrmPSCS.box.RowEnd)
					break; // out of grid, terminate
				row++;
			}
		}

		////////////////////////////////////////////
		// PAINT BORDER
		////////////////////////////////////////////
		
		g.setColor(new Color(150, 150, 150));
		// Page mode draws a plain gray frame; screen mode adds a dark bevel on the top and left
		// edges.
		if (isPage) g.drawRect(FrmPSCS.box.x1,FrmPSCS.box.y1, FrmPSCS.box.Width+1,	FrmPSCS.box.Height);
		else {
			g.setColor(new Color(240, 240, 240));
			g.drawRect(FrmPSCS.box.x1,FrmPSCS.box.y1, FrmPSCS.box.Width, FrmPSCS.box.Height);
			
			g2.setStroke(new BasicStroke(1));
			g.setColor(B0);
			g.drawLine(FrmPSCS.box.x1-1, FrmPSCS.box.y1-1, FrmPSCS.box.x1-1, FrmPSCS.box.y2);
			g.drawLine(FrmPSCS.box.x1-1, FrmPSCS.box.y1-1, FrmPSCS.box.x2, FrmPSCS.box.y1-1);
			
			g.setColor(B1);
			g.drawLine(FrmPSCS.box.x1, FrmPSCS.box.y1, FrmPSCS.box.x1, FrmPSCS.box.y2-1);
			g.drawLine(FrmPSCS.box.x1, FrmPSCS.box.y1, FrmPSCS.box.x2-1, FrmPSCS.box.y1);
		}		
	}

	/**
	 * Lays out the waveform tab on a landscape page at fixed positions: the function table at x
	 * 80, the transit table at x 320 and the run choice at x 640. The preview canvas then prints
	 * itself at the page size.
	 */
	void print_WFG(Graphics g, int w, int h) {
	
		String str = "";

		g.setFont(fontPrint);

		int x0 = 80;
		int y0 = 105;

		str = panTab.getTitleAt(panTab.getSelectedIndex());
		g.drawString(str, (w - g.getFontMetrics().stringWidth(str)) / 2, 47);
		str = lang.getString("Lang_Description") + ": "	+ cpts.txtDescW.getText();
		g.drawString(str, x0, y0 - 25);
		g.drawString(((TitledBorder) panWFG.panTopFuncABC.getBorder())
				.getTitle(), x0, y0);

		y0 += 10;

		int table0H = 20;
		int table0W = 220;

		// One box per row plus one for the header, 22 px apart.
		for (int y = 0; y <= panWFG.tableABC.getRowCount(); y++) g.drawRect(x0,	y0 + y * 22, table0W, table0H + 2);
		
		for (int x = 0; x < panWFG.tableABC.getColumnCount(); x++) {
			
			// Column 0 sits at 10 px and column n at 50n + 20.
			int x1 = (x > 0) ? x * 50 + 20 : 10;

			if (x > 0) {
				g.drawLine(x0 + x1, y0, x0 + x1, y0
						+ 22 * (panWFG.tableABC.getRowCount() + 1));
				g.drawString(panWFG.tableABC.getColumnName(x), x0+ x1 + 25 - g.getFontMetrics().stringWidth("A") / 2,y0 + 15);
			}

			for (int y = 0; y < panWFG.tableABC.getRowCount(); y++) {
				str = panWFG.tableABC.getValueAt(		y, x).toString();
				g.drawString(str, x0+ x1 + 25 - g.getFontMetrics().stringWidth(str) / 2,	y0 + 15 + (y + 1) * 22);
			}
		}

		x0 = 320;
		table0H = 44;
		table0W = 300;
		g.drawString(((TitledBorder) panWFG.panTopTransitTime.getBorder()).getTitle(), x0, y0 - 10);
		g.drawRect(x0, y0, table0W, table0H);
		g.drawLine(x0, y0 + table0H / 2, x0 + table0W, y0 + table0H / 2);

		// Six columns 50 px wide, with the header in the top half and the value in the bottom
		// half.
		for (int x = 0; x < panWFG.tableTime.getColumnCount(); x++) {
			if (x > 0) g.drawLine(x0 + x * 50, y0, x0 + x * 50, y0 + table0H);
			
			g.drawString(panWFG.tableTime.getColumnName(x), x0 + x * 50+ 25- g.getFontMetrics().stringWidth("A-A") / 2,y0 + 15);

			str = panWFG.tableTime.getValueAt(0, x).toString();
			g.drawString(str, x0 + x * 50 + 25 - g.getFontMetrics().stringWidth(str) / 2, y0 + 37);
		}

		
		x0 = 640;
		y0 = 105;
		
		g.drawString(((TitledBorder) panWFG.panTopRun.getBorder()).getTitle() + ": " + panWFG.cmbRun.getSelectedItem(), x0	, y0);
		
		str = ((TitledBorder) panWFG.panWFPS.getBorder()).getTitle();
		g.drawString(str, (w - g.getFontMetrics().stringWidth(str)) / 2,230);
		
		panWFG.panCanvas.print(g, w, h, true);

	}
	
	
	/**
	 * Reads both limits from the device into ps; sliders and status texts are not touched here.
	 */
	private void refreshUWC() {
		ps.setUwl(new PairVC(cmdSet.getVoltageUpperLimit(), cmdSet.getCurrentUpperLimit()));
	}

	/**
	 * Re-applies every visible text from lang: labels, tooltips, tab titles found by component
	 * name, table headers, the status bar, and the firmware, waveform, calibration and program
	 * panels. Run and Stop texts follow the current run state. Called on each language change.
	 */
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

		// Titles are matched by component name, since the tab set and its order depend on the
		// model.
		for (int i = 0; i < panTab.getTabCount(); i++) {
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
		// The header array changes along with the header values because TableModelE.getColumnName
		// reads the array, and the ETP model listener finds its columns by that name.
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
			// The cycle shown is runIndex / runRows + 1; a finite run adds the total.
			if (runFG1.runCycles == 0)
				cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + (runFG1.runIndex / runFG1.runRows + 1));
			else
				cpts.labStbDesc.setText(" " + lang.getString("Lang_Running_Cycle") + ": " + (runFG1.runIndex / runFG1.runRows + 1) + " / " + runFG1.runCycles);
		}
		// Limits and max use the display factors in effect at this call.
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
		// Row labels: row 0 is voltage, the last row is time, and row 1 is current only when
		// present.
		panWFG.tableABC.setValueAt(lang.getString("Lang_Voltage") + "(V)", 0, 0);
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

		// The program panel relabels itself.
		panITP.refreshLanguage();
	}

	/**
	 * Writes the chosen display name as DefaultLanguage in the properties file. Properties.store
	 * rewrites the whole file from the loaded entries, with a new header comment. Any I/O failure
	 * is shown in a dialog.
	 */
	void saveLangChoose() {
		String key = "DefaultLanguage";

		if (cmbLanguage.getSelectedItem().toString().equals(mapLang.get(key))){
			return;
		} else {
			String filePath = "./src/languageConfig.properties";
			Properties  prop = new Properties();
		    try{
		        InputStream   fis = new FileInputStream(filePath);
		        prop.load(fis);
		        fis.close();
		        // mapLang is keyed by the shown names, so the current default is read from the file.
		        if (cmbLanguage.getSelectedItem().toString().equals(prop.getProperty(key))) return;
		        OutputStream   fos = new FileOutputStream(filePath);
		        prop.setProperty(key, cmbLanguage.getSelectedItem().toString());
		        prop.store(fos, "Update '" + key + "' value");
		        fos.close();
		    }catch(IOException  e){
		        JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), app.name, JOptionPane.ERROR_MESSAGE);
		    }
		}
	}

	/**
	 * Enables the preset Set button only when a preset is selected, its voltage is above 1 V, its
	 * current is above 0, and both are within the upper limits. Example with limits of 30 V and 5
	 * A: 12 V at 1.5 A enables the button, while 1 V or 0 A disables it.
	 */
	private void setBut_SetEnabled() {
		// 10 means no preset is selected.
		int row = 10;
		if (cpts.rbtSetM1.isSelected())
			row = 0;
		else if (cpts.rbtSetM2.isSelected())
			row = 1;
		else if (cpts.rbtSetM3.isSelected())
			row = 2;
		if (row < 3) {
			float v = app.parseFloat(tableIPM.getValueAt(row, 1).toString()), c = app.parseFloat(tableIPM.getValueAt(row, 2).toString());
			boolean bl = v > 1 && v <= ps.getUwl().getVolt() && c > 0 && c <= ps.getUwl().getCurr();
			cpts.butMSet.setEnabled(bl);
		} else
			cpts.butMSet.setEnabled(false);
	}

	/**
	 * Sizes sliMove to the shown log and moves its knob to the current window, in steps of a tenth
	 * of the window. Example: window 0 to 30 with 100 samples gives max = 100 - 15 = 85 and step
	 * 3. 85 is raised to 87, then 87/3 + 1 = 30, and the knob goes to 30 - 0/3 = 30, the newest
	 * end.
	 */
	private void setSliMove() {
		int ts = box.RowStart, te = box.RowEnd, arrSize;
		if (cpts.rbtNow.isSelected())
			arrSize = logN.arr.size();
		else
			arrSize = logO.arr.size();
		int max = arrSize - ((te - ts) / 2);
		// A log shorter than half the window, or one that fits entirely in an unscrolled window,
		// leaves nothing to scroll.
		if (max <= 0) {
			cpts.sliMove.setMaximum(0);
			cpts.sliMove.setValue(0);
		} else if (ts != 0 || arrSize > te) {
			int td = (te - ts) / 10;// 以顯示區間的十分之一,當作移動變動值.以便能滑到最大值.
			if (td == 0)
				td = 1;
			for (; max % td != 0; max++)// 將移動的最大值變成td的倍數.
				;
			// The scroll range in steps, plus one position.
			max = (max / td) + 1;
			// Knob = max minus the window start in steps, so scrolling back in time lowers the
			// value.
			int val = max - (ts / td);
			cpts.sliMove.setMaximum(max);
			cpts.sliMove.setValue(val);
		} else {
			cpts.sliMove.setMaximum(0);
			cpts.sliMove.setValue(0);
		}
		// Clearing isZooming lets the sliMove handler react to the user again; during a zoom it
		// ignored the range and value changes made here.
		app.isZooming = false;
		panLog.repaint();
	}

	/**
	 * Adds the named tab unless a tab with that name exists: WFG and ITP at index 0, IPM just
	 * before LOG, CAL at the end. Other names add nothing.
	 */
	void tabInsertTabComponentAs(String name) {
		for (int i = 0; i < panTab.getTabCount(); i++) {
			if (panTab.getComponent(i).getName().equals(name))
				return;
		}
		if (name.equals("WFG"))
			panTab.insertTab(lang.getString("Lang_Wave_Form_Generator"), null, panWFG, null, 0);
		else if (name.equals("ITP"))
			panTab.insertTab(lang.getString("Lang_Internal_Timed_Program"), null, panITP, null, 0);
		else if (name.equals("IPM")) {
			// Without a LOG tab, IPM is not added.
			for (int i = 0; i < panTab.getTabCount(); i++) {
				if (panTab.getComponentAt(i).getName().equals("LOG")) {
					panTab.insertTab(lang.getString("Lang_Internal_Preset_Memory"), null, ipm, null, i);
					break;
				}
			}
		} else if (name.equals("CAL")) {
			for (int i = 0; i < panTab.getTabCount(); i++) {
				if (panTab.getComponent(i).getName().equals("CAL"))
					return;
			}
			panTab.insertTab(lang.getString("Lang_Calibration"), null, cal, null, panTab.getTabCount());
		}
	}

	/**
	 * Removes the first tab with that name; a name with no tab changes nothing.
	 */
	void tabRemoveTabComponentAs(String name) {
		for (int i = 0; i < panTab.getTabCount(); i++) {
			if (panTab.getComponent(i).getName().equals(name)) {
				panTab.remove(panTab.getComponent(i));
				break;
			}
		}
	}

	/** 將目前的資料紀錄歸零 */
	void initLogN() {
		app.setSampling(cpts.sliSampling.getValue());// 設定錄製資料時間間隔值
		logN.sampling = app.getSampling();
		// Samples are dropped and timing restarted, so the Runner begins again at index 0. Called
		// on connection and when a sampling change is confirmed.
		logN.arr.clear();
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
		// Before a connection, the left panel stays on its default first page.
		if (app.ConnectOK) {
			// 顯示IO功能的面板中,依必需要功能面板顯示出來
			cardLayoutTableLog.show(panTableLog, panName);
		}
	}

	/**
	 * Locks or unlocks the setting controls during a run. isRunE true marks an ETP run, which also
	 * blocks starting the waveform run. false marks a waveform run, which also locks the ABC
	 * tables, selectors, run choice and ETP Run.
	 */
	private static void setButsEnable(boolean isRuning, boolean isRunE) {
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
	
	//***********************************************************************************************
	//! Print
	//***********************************************************************************************
	class PrintContent_WFG implements Printable {
	  /**
	   * Single-page printable. The page size comes from app.PrintPageWidth and PrintPageHeight,
	   * which the print handler sets before printing.
	   */
	  @Override
	  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
	    if (pageIndex > 0) {     /* We have only one page, and 'page' is zero-based */
	      return (NO_SUCH_PAGE);
	    }
		print_WFG(graphics, app.PrintPageWidth, app.PrintPageHeight);
	    return (PAGE_EXISTS);
	  }
	}

	class PrintContent_EI implements Printable {
	  @Override
	  public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
	    if (pageIndex > 0) {     /* We have only one page, and 'page' is zero-based */
	      return (NO_SUCH_PAGE);
	    }
		print_ItpEtpIpm(graphics, app.PrintPageWidth, app.PrintPageHeight);
	    return (PAGE_EXISTS);
	  }
	}
	class PrintContent_LOG implements Printable {
		  @Override
		  public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		    if (pageIndex > 0) {     /* We have only one page, and 'page' is zero-based */
		      return (NO_SUCH_PAGE);
		    }
			// Prints the log the Now/Log radio shows, in page mode.
			if(cpts.rbtNow.isSelected()){
				print_LOG(g,logN, app.PrintPageWidth, app.PrintPageHeight,true);
			}
			else{
				print_LOG(g,logO, app.PrintPageWidth, app.PrintPageHeight,true);
			}
		    return (PAGE_EXISTS);
		  }
		}

//**********************************************************************************
//! Box
//**********************************************************************************
	static class box{
		/**
		 * Static chart geometry shared by the screen chart and printing. setBox recomputes it for
		 * each drawing, so printing resizes it for the page and the next screen paint sets it
		 * back.
		 */
		static float ColWidth,RowHeight;
		static int x1,x2,y1,y2;
		static int LineCols,LineRows;
		static int Width,Height;
		
		static int currMax,currMin, voltMax,voltMin, powerMax,powerMin, AhMax,AhMin;
		
		/**
		 * Visible window, counted in samples back from the newest: RowStart is the newest shown
		 * and RowEnd is one past the oldest. The zoom and move handlers change both.
		 */
		static int RowStart=0, RowEnd=30;
		// Derives the voltage, current and power axis ranges from the log's samples
		static void initVCP_MaxMin(LOG log){
			// Ranges come from the non-null samples. Each max is the integer part plus 1 (power:
			// 110 % plus 2); each min is the integer part minus 1, floored at 0; the span is then
			// made even. Example: voltages from 4.2 to 12.7 give 3 to 13, a span of 10, already
			// even. With no positive voltage, fixed ranges of 0 to 2 V, 0 to 2 A and 0 to 4 W are
			// used.
			float vSinMax = 0, vSinMin = 100,cSinMax = 0, cSinMin=100,wSinMax=0,wSinMin=1000;
			for(int i=0;i<log.arr.size();i++){
				if(log.arr.get(i)==null) continue;
				
				if(log.arr.get(i).getVolt()>vSinMax) vSinMax = log.arr.get(i).getVolt();
				if(log.arr.get(i).getVolt()<vSinMin) vSinMin = log.arr.get(i).getVolt();
				if(log.arr.get(i).getCurr()>cSinMax) cSinMax = log.arr.get(i).getCurr();
				if(log.arr.get(i).getCurr()<cSinMin) cSinMin = log.arr.get(i).getCurr();
				float SinW = log.arr.get(i).getVolt()*log.arr.get(i).getCurr();
				if(SinW>wSinMax) wSinMax =SinW;
				if(SinW<wSinMin) wSinMin = SinW;
			}
			if(vSinMax>0){
				voltMax = (int)(vSinMax)+1;
				voltMin = (int)(vSinMin)-1;
				if(voltMin<0) voltMin= 0;
				// An odd span is widened at the top: 0 to 13 becomes 0 to 14, so the midpoint
				// label is whole.
				if((voltMax-voltMin)%2!=0) voltMax++;
				
				currMax = (int)(cSinMax)+1;
				currMin = (int)(cSinMin)-1;
				if(currMin<0) currMin= 0;
				if((currMax-currMin)%2!=0) currMax++;

				// Example: a peak power of 20.3 W gives (int)22.33 + 2 = 24.
				powerMax = (int)(wSinMax*1.1)+2;
				powerMin = (int)(wSinMin)-1;
				if(powerMin<0) powerMin= 0;
				if((powerMax-powerMin)%2!=0) powerMax++;
				
			}
			else{
				voltMax = 2;
				voltMin = 0;
				currMax = 2;
				currMin = 0;
				powerMax = 4;
				powerMin = 0;
			}
		}
		/**
		 * Plot rectangle for a drawing area: a 70 px left margin, 110 px on the right for the
		 * current and power labels, and 80 px top and bottom. ColWidth spreads the window's
		 * samples across the width: a 600 px area gives a 420 px plot, and a 30-sample window
		 * gives 14 px per sample.
		 */
		static void setBox(int pageWidth, int pageHeight){
			if(tableETP.getRowCount()<=1) return;
			
			x1 = 70;	
			x2 = pageWidth-110;
			y2= pageHeight-80;
			Width = x2-x1;
			y1=80;
			Height = y2-y1;
			LineCols = (RowEnd-RowStart+1);
			// LineCols - 1 equals RowEnd - RowStart, the number of steps in the window.
			ColWidth = (float)Width/((LineCols-1));
			RowHeight = (float)(Height)/LineRows;	
		}
	}

	//**************************************************************************
	//! Button actions
	//**************************************************************************
	class ButActionListener implements ActionListener {
		/**
		 * Which control this instance serves; the handler compares it against fixed names.
		 */
		private String source;
		ButActionListener(String source){
			this.source = source;
		}
		/**
		 * Handlers that talk to the device only set a request flag on app, which the Runner serves
		 * on a later pass. File, print and view actions run here directly.
		 */
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if(source.equals("butSetVCO")) {
				app.runCmdSetVCO=true;
				// On models other than 8080, a direct setting first marks memory selection 3.
				if(!ps.getModel().equals("8080")) ps.setABCSelected(3);
			}
			else if(source.equals("butSave")){
				// The suggested name is the tab name, a dash, the current time as
				// MMM.dd.yyyy-hh.mm.ss with English month names (hh is the 12-hour clock), and
				// ".csv".
				String fileName = panTab.getSelectedComponent().getName()+"-"+(new  SimpleDateFormat("MMM.dd.yyyy-hh.mm.ss",Locale.ENGLISH)).format(new Date())+".csv";
				FileDialog dia = new FileDialog(FrmPSCS.this);
				dia.setFile(fileName);
				dia.setMode(FileDialog.SAVE);
				dia.setVisible(true);
				if(dia.getFile()!=null){
					fileName=dia.getFile();
					fileName = fileName.trim();
					// A trailing dot is removed before ".csv" is added: "run1." becomes
					// "run1.csv", and "run1.csv" is kept as it is.
					if(fileName.substring(fileName.length()-1).equals(".")){
						fileName = fileName.substring(0,fileName.length()-1);
					}
					if(!fileName.endsWith(".csv")){
						fileName+=".csv";
					}
					dia.setFile(fileName);
					// The log tab saves the log the Now/Log radio shows; other tabs need no log.
					if(panTab.getSelectedComponent().getName().equals("LOG")){
						if(cpts.rbtNow.isSelected()){
							fileSave(dia.getDirectory()+dia.getFile(),logN);
						}
						else{
							fileSave(dia.getDirectory()+dia.getFile(),logO);
						}
					}
					else{
						fileSave(dia.getDirectory()+dia.getFile(),null);
					}
				}
				dia.dispose();
			}
			else if(source.equals("butOpen")){
				// Loading replaces the tab's current content; the program and preset tabs need no
				// log.
				FileDialog dia = new FileDialog(FrmPSCS.this,"Open",FileDialog.LOAD);
				dia.setMode(FileDialog.LOAD);
				dia.setVisible(true);
				
				if(dia.getFile()!=null){
					if(panTab.getSelectedComponent().getName().equals("WFG")
						||panTab.getSelectedComponent().getName().equals("ITP")
						||panTab.getSelectedComponent().getName().equals("ETP")
						||panTab.getSelectedComponent().getName().equals("IPM")){
						fileOpen(dia.getDirectory()+dia.getFile(),null);
					}
					else if(panTab.getSelectedComponent().getName().equals("LOG")){
						// After loading, the imported log's ranges are computed and the view is
						// reset to 0 to 30 with zoom position 16. That position is also 30
						// samples, so slider and window agree.
						fileOpen(dia.getDirectory()+dia.getFile(),logO);
						box.initVCP_MaxMin(logO);
						box.RowStart = 0;
						box.RowEnd = 30;
						cpts.sliZoom.setValue(16);
						panLog.repaint();
					}
				}
				dia.dispose();
				panLog.repaint();
			}
			else if(source.equals("butPrint")){
				// Both branches print one landscape page of the default page size, and store its
				// width and height on app for the printable.
				if(panTab.getSelectedComponent().getName().equals("ITP")
					||panTab.getSelectedComponent().getName().equals("ETP")
					||panTab.getSelectedComponent().getName().equals("IPM")){
					PrintContent_EI p = new PrintContent_EI();
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					if (printerJob.printDialog()) {
						// This second job only supplies the default page format.
						PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int)( pf.getWidth());
						app.PrintPageHeight = (int)( pf.getHeight());
						printerJob.setPrintable(p,pf);

						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							// The whole sheet in inches (72 points each), as the sheet stands: the
							// landscape width is its height.
							attributes.add(new MediaPrintableArea(0.0F, 0.0F, app.PrintPageHeight / 72f, app.PrintPageWidth / 72f, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException e) {
							JOptionPane.showMessageDialog(FrmPSCS.this, e.toString(), app.name, JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				else if(panTab.getSelectedComponent().getName().equals("WFG")
						||panTab.getSelectedComponent().getName().equals("LOG")
						){
					Printable p = null;
					if(panTab.getSelectedComponent().getName().equals("WFG"))
						p = new PrintContent_WFG();
					else if(panTab.getSelectedComponent().getName().equals("LOG"))
						p = new PrintContent_LOG();
					
					PrinterJob printerJob = PrinterJob.getPrinterJob();
					if (printerJob.printDialog()) {
						PrinterJob pj = PrinterJob.getPrinterJob();
						PageFormat pf = pj.defaultPage();
						pf.setOrientation(PageFormat.LANDSCAPE);
						app.PrintPageWidth = (int)( pf.getWidth());
						app.PrintPageHeight = (int)( pf.getHeight());
						printerJob.setPrintable(p,pf);

						try {
							PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
							// The whole sheet in inches (72 points each), as the sheet stands: the
							// landscape width is its height.
							attributes.add(new MediaPrintableArea(0.0F, 0.0F, app.PrintPageHeight / 72f, app.PrintPageWidth / 72f, MediaPrintableArea.INCH));
							printerJob.print(attributes);
						} catch (PrinterException e) {
							JOptionPane.showMessageDialog(FrmPSCS.this, e.toString(), app.name, JOptionPane.ERROR_MESSAGE);
						}
					}
				}
				
			}
			else if(source.equals("rbtNow_rbtLog")){
				// Switching logs recomputes the chart ranges for the log now shown and displays
				// its description.
				if(cpts.rbtNow.isSelected()){
					box.initVCP_MaxMin(logN);
					cpts.txtDescL.setText(logN.desc);
				}
				else{
					box.initVCP_MaxMin(logO);
					cpts.txtDescL.setText(logO.desc);
				}
				panLog.repaint();
			}
			else if(source.equals("butERun")){
				// Stop ends the run and asks the Runner to restore the setting and output saved at
				// the start. Run resets the cycle counter and builds the schedule.
				if(app.isRunETP){
					runFG1.runStop(false);
					app.runCmdSetVC_old = true;
				}
				else{
					if(!ps.getModel().equals("8080")) ps.setABCSelected(3);
					runFG1.currRunCycle = 0;
					runFG1.runStart();
				}
			}
			else if(source.equals("butEClear")){
				// All 20 rows reset to 0 V, 0 A, 0:00:00 and output on, and Run stays disabled
				// until the table is valid again.
				for(int i=0;i<20;i++){
					tableETP.setValueAt((float)0, i, 1);
					tableETP.setValueAt((float)0, i, 2);
					tableETP.setValueAt("0:00:00", i, 3);
					tableETP.setValueAt(true, i, 4);
				}
				cpts.txtDescE.setText("");
				runButEnable.setRunTable(false);
			}
			else if(source.equals("butMSet")){
				app.runCmdSetM = true;
			}
			else if(source.equals("butMRead")){
				app.runCmdReadM = true;
			}
			else if(source.equals("butMClear")){
				// Presets are cleared locally only; nothing is sent until Set.
				tableIPM_dtm.setValueAt((float)0, 0, 1);
				tableIPM_dtm.setValueAt((float)0, 0, 2);
				tableIPM_dtm.setValueAt((float)0, 1, 1);
				tableIPM_dtm.setValueAt((float)0, 1, 2);
				tableIPM_dtm.setValueAt((float)0, 2, 1);
				tableIPM_dtm.setValueAt((float)0, 2, 2);
				cpts.txtDescM.setText("");
				cpts.butMSet.setEnabled(false);
			}
			else if(source.equals("cmbLang")){
				// Loads the bundle named for the chosen display name, relabels the window and
				// saves the choice as the default.
				lang = ResourceBundle.getBundle(mapLang.get(cmbLanguage.getSelectedItem().toString()));
				refreshLanguage();
				saveLangChoose();
			}
			else if(source.equals("cmbCommPort")){
				// Marks the connection as lost and asks the Runner to detect the device on the
				// newly chosen port.
				app.ConnectOK = false;
				conn.setCommPort(cmbCommPort.getSelectedItem().toString());
				app.runNewPort = true;
			}
			else if(source.equals("butSetDefault")){
				// Only the sliders move; nothing is applied until OK.
				cpts.sliSampling.setValue(3);
				cpts.sliUVL.setValue(cpts.sliUVL.getMaximum());
				cpts.sliUCL.setValue(cpts.sliUCL.getMaximum());
			}
			else if(source.equals("butSetOK")){
				// The Runner sends the limits from the text fields. A changed sampling time needs
				// confirmation because initLogN, which applies it, clears the live log. Declining
				// keeps the old sampling in effect while the slider shows the new one.
				app.runCmdUWL = true;
				// Compared with app's sampling, which only initLogN updates.
				if(app.getSampling()!=cpts.sliSampling.getValue()){
					// POP-UP Window
					String ms = lang.getString("Lang_To_change_sampling_time_NOW")+"\n"
						+lang.getString("Lang_Will_erase_existing_sampled_data")+"\n\n"
						+lang.getString("Lang_Are_you_sure_you_want_to_do_it")+"\n\n";
					int cont = JOptionPane.showConfirmDialog(null, ms, "", JOptionPane.YES_NO_OPTION);
					if(cont == JOptionPane.YES_OPTION){
						initLogN();
					}
				}
			}
			else if(source.equals("rbtSetM")){
				setBut_SetEnabled();
			}
			else if(source.equals("butMoveL")){
				// The knob moves one step within its range, then setSliMove re-sizes the range to
				// the log.
				if(cpts.sliMove.getValue()>cpts.sliMove.getMinimum()){
					cpts.sliMove.setValue(cpts.sliMove.getValue()-1);
				}
				setSliMove();
			}
			else if(source.equals("butMoveR")){
				if(cpts.sliMove.getValue()<cpts.sliMove.getMaximum()){
					cpts.sliMove.setValue(cpts.sliMove.getValue()+1);
				}
				setSliMove();
			}
			else if(source.equals("butZoomL")){
				
				// Changing sliZoom runs its handler, which re-windows the chart.
				if(cpts.sliZoom.getValue()>cpts.sliZoom.getMinimum()){
					cpts.sliZoom.setValue(cpts.sliZoom.getValue()-1);
				}
			}
			else if(source.equals("butZoomR")){
				if(cpts.sliZoom.getValue()<cpts.sliZoom.getMaximum()){
					cpts.sliZoom.setValue(cpts.sliZoom.getValue()+1);
				}
			}
			
		}
		
	}

	/** Buttons. */
	static class cpts {
		/**
		 * Shared controls, static so the static helpers and nested classes can reach them;
		 * refreshLanguage replaces most of their texts.
		 */
		static MyButton butSetVCO = new MyButton("Set");
		static JButton butSave = new JButton(new ImageIcon("./src/save.png"));
		static JButton butSaveAs = new JButton(new ImageIcon("./src/saveas.png"));
		static JButton butOpen = new JButton(new ImageIcon("./src/open.png"));
		static JButton butDel = new JButton(new ImageIcon("./src/del.png"));
		static JButton butPrint = new JButton(new ImageIcon("./src/print.png"));
		static MyButton butERun = new MyButton("Run");
		static MyButton butEClear = new MyButton("Clear Table");
		static MyButton butMSet = new MyButton("Set");
		static MyButton butMRead = new MyButton("Read From PS");
		static MyButton butMClear = new MyButton("Clear Table");
		static MyButton butSetDefault = new MyButton("Default");
		static MyButton butSetOK = new MyButton("OK");

		/** Labels. */
		static JLabel labSetVolt = new JLabel("Voltage:");
		static JLabel labSetCurr = new JLabel("Current:");
		static JLabel labSetOutput = new JLabel("Output:");
		static JLabel labLetDesc = new JLabel("Description:");

		static JLabel labLetSetVoltVal;
		static JLabel labLetSetVoltVal_Min = new JLabel("0");
		static JLabel labLetSetVoltVal_Max = new JLabel();
		static JLabel labLetSetCurrVal;
		static JLabel labLetSetCurrVal_Min = new JLabel("0");
		static JLabel labLetSetCurrVal_Max = new JLabel();
		static JLabel labLetTableNameE = new JLabel("Table Name:");
		static JLabel labLetTableNameM = new JLabel("Table Name:");
		static JLabel labLetLogName = new JLabel("Log Name:");

		static JLabel labDescW = new JLabel("Wave Form Generator Description:");
		static JLabel labDescI = new JLabel("Internal Timed Program Description:");
		static JLabel labDescE = new JLabel("External Timed Program Description:");
		static JLabel labDescM = new JLabel("Internal Preset Memory Description:");
		static JLabel labDescL = new JLabel("Data Log Description:");

		static JLabel labRunCycleE = new JLabel("Running Cycle:");// ETP
		static JLabel labRunFrom = new JLabel("Run From:");// Int. Timed Program
		static JLabel labRunTo = new JLabel("To");// Int. Timed Program
		static JLabel labCycle = new JLabel("Cycle:");// Int. Timed Program
		static JLabel labRunCycleStatus = new JLabel("Cycle:");

		static JLabel labMove = new JLabel("Move:");// Now/Log Move
		static JLabel labZoom = new JLabel("Zoom:");// Now/Log Zoom

		static JLabel labSetLang = new JLabel("Language:");
		static JLabel labSetSampling = new JLabel("Data Log Sampling Time:");
		static JLabel labSetUVL = new JLabel("Voltage Upper Limit (UVL) Setting:");
		static JLabel labSetUVL_Min = new JLabel("0");
		static JLabel labSetUVL_Max = new JLabel();
		static JLabel labSetUCL = new JLabel("Current Upper Limit (UCL) Setting:");
		static JLabel labSetUCL_Min = new JLabel("0");
		static JLabel labSetUCL_Max = new JLabel();
		static JLabel labCommPort = new JLabel("Comm Port:");
		static JLabel labModel = new JLabel("Model:");

		/** Status bar labels. */
		static Label_Border labStbDesc;
		static Label_Border labStbMaxV;
		static Label_Border labStbMaxC;
		static Label_Border labStbMaxP;
		static Label_Border labStbSampl;
		static Label_Border labStbUVL;
		static Label_Border labStbUCL;
		static Label_Border labStbVer;

		/** Text Fields. */
		/** Voltage and Current values. */
		static JTextField txtSetV = new JTextField("0.0", 3);
		static JTextField txtSetC = new JTextField("0.0", 3);

		/** Descriptions. */
		static JTextField txtDescW = new JTextField();
		static JTextField txtDescI = new JTextField();
		static JTextField txtDescE = new JTextField();
		static JTextField txtDescM = new JTextField();
		static JTextField txtDescL = new JTextField();

		/** Cycle counts for ETP and the Int. Timed Program. */
		static JTextField txtCycleE = new JTextField("0", 3);
		static JTextField txtCycleI = new JTextField("1", 2);

		/** Row range to run. */
		static JTextField txtRunStartRow = new JTextField("1", 2);
		static JTextField txtRunEndRow = new JTextField("20", 2);

		static JTextField txtSampling;
		static JTextField txtUVL;
		static JTextField txtUCL;

		/** Radio Buttons. */
		static JRadioButton rbtOn = new JRadioButton("On");
		static JRadioButton rbtOff = new JRadioButton("Off");
		static JRadioButton rbtNow = new JRadioButton("Now");
		static JRadioButton rbtLog = new JRadioButton("Log");

		/** Presets 1, 2 and 3. */
		static JRadioButton rbtSetM1 = new JRadioButton("Preset 1");
		static JRadioButton rbtSetM2 = new JRadioButton("Preset 2");
		static JRadioButton rbtSetM3 = new JRadioButton("Preset 3");

		static JRadioButton rbtSetM[] = new JRadioButton[9];

		/** Sliders. */
		static JSlider sliVolt;
		static JSlider sliCurr;
		static JSlider sliSampling;
		static JSlider sliUVL;
		static JSlider sliUCL;
		static JSlider sliCycle;
		static JSlider sliMove;
		static JSlider sliZoom;
	}

	/**
	 * One listener class for many sliders, the tabs and the spinner; the source name given to the
	 * constructor picks the branch.
	 */
	class MyChangeListener implements ChangeListener {

		private String source;

		MyChangeListener(String source) {
			this.source = source;
		}

		@Override
		public void stateChanged(ChangeEvent arg0) {

			if (source.equals("sliVolt")) {
				// The text is not rewritten while its field has focus. Typing there moves the
				// slider, and the slider would otherwise overwrite the text being typed.
				if (!app.getFocus().equals("txtSetV")) {
					// Example: position 125 with factor 10 shows 12.5.
					float f1 = (float) ((JSlider) arg0.getSource()).getValue() / ps.getVoltFormatSetting();
					String s = ps.getDecimalFormat(ps.getVoltFormatSetting()).format(f1);
					cpts.txtSetV.setText(s);
				}
			} else if (source.equals("sliCurr")) {
				if (!app.getFocus().equals("txtSetC")) {
					float f1 = (float) ((JSlider) arg0.getSource()).getValue() / ps.getCurrFormatSetting();
					String s = ps.getDecimalFormat(ps.getCurrFormatSetting()).format(f1);
					cpts.txtSetC.setText(s);
				}
			} else if (source.equals("txtTableLogDesc")) {
				if (cpts.rbtNow.isSelected()) {
					logN.desc = cpts.txtDescL.getText();
				} else {
					logO.desc = cpts.txtDescL.getText();
				}
				panLog.repaint();
			} else if (source.equals("sliCycle")) {
				int val = 0;

				if (cpts.txtCycleE.getText().length() > 0) {
					// An empty field counts as 0. Any other non-numeric text counts as -1, so it is
					// rewritten with the slider value.
					try {
						val = Integer.parseInt(cpts.txtCycleE.getText());
					} catch (NumberFormatException e) {
						val = -1;
					}
				}

				// Writes the text only when it differs, so the text's own listener setting the
				// slider does not loop back.
				if (val != ((JSlider) arg0.getSource()).getValue()) {
					cpts.txtCycleE.setText("" + ((JSlider) arg0.getSource()).getValue());
				}
			} else if (source.equals("txtCycle")) {
				// no action for the cycle text field
			} else if (source.equals("tabs")) {
				setLeftTabIndexPageIO();
			} else if (source.equals("sliSampling")) {
				// Only the text changes; the sampling is applied on OK.
				cpts.txtSampling.setText(((JSlider) arg0.getSource()).getValue() + "S");
			} else if (source.equals("sliCell")) {
				// Cell edits apply on the ETP tab only while no run is active, and on the preset
				// tab.
				if (panTab.getSelectedComponent().getName().equals("ETP") && !app.isRunETP) {
					int i = tableETP.getSelectedColumn();

					if (i == 1) {
						// Example: position 125 with display factor 10 writes 12.5 V.
						tableETP.setValueAt((float) sliCell.getValue() / ps.getVoltFormatDisplay(), tableETP.getSelectedRow(), tableETP.getSelectedColumn());
					} else if (i == 2) {
						tableETP.setValueAt((float) sliCell.getValue() / ps.getCurrFormatDisplay(), tableETP.getSelectedRow(), tableETP.getSelectedColumn());
					} else if (i == 3) {
						int val = 0;

						// In the time column the position indexes runTime, and positions past its
						// end give its last entry, 14400 s. Position 15 gives 45 s.
						if (sliCell.getValue() > runTime.length - 1) {
							val = runTime[runTime.length - 1];
						} else {
							val = runTime[sliCell.getValue()];
						}

						// split seconds into H:mm:ss
						int h = val / 3600;
						// Example: 5400 s gives h 1, m 30 and s 0, so the cell reads "1:30:00".
						int m = (val - h * 3600) / 60;
						int s = val - h * 3600 - m * 60;

						tableETP.setValueAt(h + ":" + String.format("%02d", m) + ":" + String.format("%02d", s), tableETP.getSelectedRow(), tableETP.getSelectedColumn());
					}
				} else if (panTab.getSelectedComponent().getName().equals("IPM")) {
					int i = tableIPM.getSelectedColumn();

					if (i == 1) {
						tableIPM.setValueAt((float) sliCell.getValue() / ps.getVoltFormatDisplay(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn());
					} else if (i == 2) {
						tableIPM.setValueAt((float) sliCell.getValue() / ps.getCurrFormatDisplay(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn());
					} else {
						tableIPM.setValueAt((float) sliCell.getValue(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn());
					}
				}
			} else if (source.equals("sliUVL")) {
				// The limit text uses the setting factor: position 305 with factor 10 shows
				// "30.5V".
				float f = (float) ((JSlider) arg0.getSource()).getValue() / ps.getVoltFormatSetting();
				cpts.txtUVL.setText(ps.getDecimalFormat(ps.getVoltFormatSetting()).format(f) + "V");
			} else if (source.equals("sliUCL")) {
				cpts.txtUCL.setText(ps.getDecimalFormat(ps.getCurrFormatSetting()).format((float) ((JSlider) arg0.getSource()).getValue() / ps.getCurrFormatSetting()) + "A");
			} else if (source.equals("sliMove")) {
				// Skipped while zooming, because setSliMove changes this slider's range and value
				// after the zoom handler has already placed the window.
				if (!app.isZooming) {
					int ts = box.RowStart;
					int te = box.RowEnd;
					int tl = te - ts;
					// The step is a tenth of the window, at least 1, and the window keeps its
					// length. Example: with window 0 to 30 and slider max 30, position 28 gives
					// start (30 - 28) × 3 = 6 and window 6 to 36.
					int td = (te - ts) / 10;

					if (td < 1) {
						td = 1;
					}

					// the slider runs from the newest rows at its maximum to the oldest
					ts = (cpts.sliMove.getMaximum() - cpts.sliMove.getValue()) * td;
					te = ts + tl;

					box.RowStart = ts;
					box.RowEnd = te;
					panLog.repaint();
				}
			} else if (source.equals("sliZoom")) {
				// Re-centres the window with the new length: window 0 to 30 zoomed to 60 gives -15
				// to 45, shifted to 0 to 60. When the log is shorter than the window, the window
				// is anchored at the newest sample. isZooming keeps the move handler from undoing
				// this while setSliMove resizes the slider.
				int toLen = zoom[cpts.sliZoom.getValue()];
				int ts = box.RowStart;
				int te = box.RowEnd;
				int a = (toLen - (te - ts)) / 2;
				int arrSize;

				if (cpts.rbtNow.isSelected()) {
					arrSize = logN.arr.size();
				} else {
					arrSize = logO.arr.size();
				}

				ts -= a;
				te += a;

				if (ts < 0) {
					te -= ts;
					ts = 0;
				}

				if (arrSize < te - ts) {
					te -= ts;
					ts = 0;
				}

				box.RowStart = ts;
				box.RowEnd = te;
				app.isZooming = true;
				setSliMove();
			} else if (source.equals("spnHMS")) {
				// Writes the spinner's time into the cell the popup was opened for.
				int r = tableETP.getSelectedRow();
				int c = tableETP.getSelectedColumn();

				// A spin after the selection moved to another cell is ignored.
				if (Double_click_row == r && Double_click_col == c) {
					String str1 = "";
					Date date1 = (Date) spnHMS.getValue();
					int h = date1.getHours();

					// only single-digit hours are allowed; wrap around past the limits
					if (h > 9) {
						// Hours are limited to one digit. Leaving 0 to 9 from hour 0, by spinning
						// down to 23, pins the value at 0:00:00; leaving from any other hour pins
						// it at 9:59:59.
						if (hourLast == 0) {
							str1 = "0:00:00";
						} else {
							str1 = "9:59:59";
						}
					} else {
						// H prints the hour without a leading zero, the same form the cells use.
						str1 = timeFormat.format(date1);

						if (str1.equals("12:00:00")) {
							str1 = "0:00:00";
						}
					}

					tableETP.setValueAt(str1, r, c);

					Date date2 = null;

					try {
						date2 = timeFormat.parse(str1);
					} catch (ParseException e) {
					}

					// The model is reset to the written time so the next spin starts from it, and
					// its hour digit is kept for the next wrap decision.
					sdmHMS.setValue(date2);
					spnHMS = new JSpinner(sdmHMS);
					hourLast = Integer.parseInt(str1.substring(0, 1));
				}
			}
		}
	}

	/**
	 * Renders the voltage, current and time cells of the ETP table. On every call it scans the
	 * whole table to decide whether Run may be enabled, then colours this cell: black past the
	 * active rows, red when out of range, dark green otherwise. Voltage and current are
	 * reformatted with the setting factors.
	 */
	class CellRendererETP extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// Active rows end at the first "0:00:00" time; with none, all 20 rows are active.
			int inactiveRow = 20;

			for (int r = 0; r < table.getRowCount(); r++) {
				if (table.getValueAt(r, 3).toString().equals("0:00:00")) {
					inactiveRow = r;
					break;
				}
			}

			// Run needs at least one active row, every active row valid, and a nonzero voltage
			// limit. A row is valid when 1 ≤ V ≤ voltage limit, 0 ≤ A ≤ current limit and V × A ≤
			// max power. Example: with limits of 30 V and 5 A and a max of 100 W, 24 V at 5 A is
			// 120 W, so the row fails and Run stays disabled.
			boolean isRun = true;
			boolean all = true;
			float v = 0;
			float c = 0;

			if (ps.getUwl().getVolt() == 0) {
				isRun = false;
			}

			// Only active rows count toward the Run decision.
			for (int i = 0; i < inactiveRow; i++) {
				v = app.parseFloat(table.getValueAt(i, 1).toString());
				c = app.parseFloat(table.getValueAt(i, 2).toString());

				if (v >= 1 && v <= ps.getUwl().getVolt() && c >= 0 && c <= ps.getUwl().getCurr() && v * c <= ps.getMaxPower()) {
					all = false;
				} else {
					isRun = false;
				}

			}

			// Updated on every paint, which is how Run follows table edits.
			runButEnable.setRunTable(!all && isRun);

			Color color = new Color(0, 127, 0);

			float flo1 = 0;
			float flo2 = 0;

			// Inactive rows show black but are still reformatted.
			if (row >= inactiveRow) {
				color = Color.BLACK;

				if (column == 1 || column == 2) {
					flo1 = app.parseFloat(value.toString());
				}
			} else {
				// Voltage is red below 1 V or above the limit, and also when V × A for its row
				// exceeds max power. Current is checked the same way against its limit and the
				// power product.
				if (column == 1) {
					flo1 = app.parseFloat(value.toString());

					if (flo1 < 1 || flo1 > ps.getUwl().getVolt()) {
						color = Color.red;
					} else {
						flo2 = app.parseFloat(table.getValueAt(row, 2).toString());

						if (flo1 * flo2 > ps.getMaxPower()) {
							color = Color.red;
						}
					}

				} else if (column == 2) {
					flo1 = app.parseFloat(value.toString());

					if (flo1 > ps.getUwl().getCurr()) {
						color = Color.red;
					} else {
						flo2 = app.parseFloat(table.getValueAt(row, 1).toString());

						if (flo1 * flo2 > ps.getMaxPower()) {
							color = Color.red;
						}
					}
				}
			}

			setForeground(color);

			// The time column keeps its text.
			if (column == 1) {
				value = ps.getDecimalFormat(ps.getVoltFormatSetting()).format(flo1);
			} else if (column == 2) {
				value = ps.getDecimalFormat(ps.getCurrFormatSetting()).format(flo1);
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	/**
	 * Renderer for the preset table. Column 0 returns the radio button itself and, when column 0
	 * of a row is selected, selects that row's preset. Voltage shows one decimal and current the
	 * display format, red when out of range, green when above zero and black at zero.
	 */
	class ColumnRendererIPM extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		float flo1;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			if (column == 0) {
				int currRow = table.getSelectedRow();

				if (currRow >= 0 && table.getSelectedColumn() == 0) {
					cpts.rbtSetM1.setSelected(currRow == 0);
					cpts.rbtSetM2.setSelected(currRow == 1);
					cpts.rbtSetM3.setSelected(currRow == 2);
					setBut_SetEnabled();
				}

				// The radio button component is returned unchanged, so it paints with its own
				// stripe background.
				return (Component) value;
			} else {
				float a = app.parseFloat(value.toString());

				if (column == 1) {
					value = df1.format(a);

					// Voltage below 1 V, including 0, is red.
					if (a < 1 || a > ps.getUwl().getVolt()) {
						setForeground(Color.red);
					} else if (a > 0) {
						setForeground(new Color(0, 127, 0));
					} else {
						setForeground(Color.BLACK);
					}
				} else if (column == 2) {
					value = ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(a);

					if (a > ps.getUwl().getCurr()) {
						setForeground(Color.red);
					} else if (a > 0) {
						setForeground(new Color(0, 127, 0));
					} else {
						setForeground(Color.BLACK);
					}
				}

			}

			setHorizontalAlignment(SwingConstants.LEFT);
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}
	
	/**
	 * Double-click editor for the ETP and preset tables. Voltage and current cells open the slider
	 * popup, and ETP time cells open the time spinner. ETP cells are not edited while a run is
	 * active.
	 */
	class fgMouseListener implements MouseListener{
		public void mousePressed(MouseEvent e) {
			
		}
		public void mouseClicked(MouseEvent e) {
			Date dt = null;
			if(e.getClickCount()==2){
				// Only double clicks open an editor.
				if(panTab.getSelectedComponent().getName().equals("ETP") && !app.isRunETP){
					int ic = tableETP.getSelectedColumn() ;
					if(ic > 0 && ic < tableETP.getColumnCount()){
						if(ic==1 || ic==2){
							float f = app.parseFloat(tableETP.getValueAt(tableETP.getSelectedRow() , tableETP.getSelectedColumn()).toString());
							
							if(ic == 1){
								// The voltage range runs from 1 V to the limit, both in display
								// units: a 30 V limit with factor 10 gives 10 to 300, and 12.5 V
								// puts the knob at 125.
								sliCell.setMinimum(1*ps.getVoltFormatDisplay());
								sliCell.setMaximum((int)(ps.getUwl().getVolt()*ps.getVoltFormatDisplay()));
								sliCell.setValue((int)( f*ps.getVoltFormatDisplay() ));
							}else{
								sliCell.setMinimum(0);
								sliCell.setMaximum((int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()));
								sliCell.setValue((int)( f*ps.getCurrFormatDisplay() ));
							}
							int r = tableETP.getSelectedRow();
							int c = tableETP.getSelectedColumn();
							// The slider is sized to the cell minus 41 px and shown 40 px into the
							// cell, over it.
							sliCell.setPreferredSize(new Dimension((int)tableETP.getCellRect(r, c, true).getWidth()-41 , 16)); 
							pop.show(tableETP , (int)tableETP.getCellRect(r, c, true).getX() + 40 , (int)tableETP.getCellRect(r, c, true).getY()+1 );
						}else if(ic == 3){
							int r = tableETP.getSelectedRow(); 
					        int c = tableETP.getSelectedColumn();  
					        // Remembered so the spinner handler writes only to this cell.
					        Double_click_row = r;
					        Double_click_col = c;
					        try {
								dt = timeFormat.parse( tableETP.getValueAt(r , c ).toString());
								sdmHMS.setValue(dt);  
								spnHMS = new JSpinner(sdmHMS);
								spnHMS.setEditor(new JSpinner.DateEditor(spnHMS ,"H:mm:ss"));
								
								txtDesc.setSelectionStart(5);
								popTime.show(tableETP , (int)tableETP.getCellRect(r, c, true).getX() + 50 , (int)tableETP.getCellRect(r, c, true).getY() ); 
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
						}
					}
				}else if(panTab.getSelectedComponent().getName().equals("IPM")){
					int ic = tableIPM.getSelectedColumn() ;
					// Preset voltage and current cells use the same ranges as the ETP table.
					if(ic > 0){
						float f = app.parseFloat(tableIPM.getValueAt(tableIPM.getSelectedRow() , tableIPM.getSelectedColumn()).toString());
						if(ic == 1 || ic==2){
							if(ic == 1){
								sliCell.setMinimum(1*ps.getVoltFormatDisplay());
								sliCell.setMaximum((int)(ps.getUwl().getVolt()*ps.getVoltFormatDisplay()));
								sliCell.setValue((int)( f*ps.getVoltFormatDisplay() ));
							}else{
								sliCell.setMinimum(0);
								sliCell.setMaximum((int)(ps.getUwl().getCurr()*ps.getCurrFormatDisplay()));
								sliCell.setValue((int)( f*ps.getCurrFormatDisplay() ));
							}
						}
						int r = tableIPM.getSelectedRow();
						int c = tableIPM.getSelectedColumn();
						sliCell.setPreferredSize(new Dimension((int)tableIPM.getCellRect(r, c, true).getWidth()-41 , 16)); 
						pop.show(tableIPM , (int)tableIPM.getCellRect(r, c, true).getX() + 40 , (int)tableIPM.getCellRect(r, c, true).getY()+1 );
					}
				}
			}
		}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
	}
	
	/**
	 * Selects a setting field's text on entry and records its name on app, which the slider
	 * handlers check. On exit the name is cleared and the value is clamped, reformatted and pushed
	 * to the slider.
	 */
	class focusListener implements FocusListener{
		private String name = "";                   
		focusListener(String name){                 
			this.name = name;                       
		}                                           
		/**
		 * Selecting all the text lets typing replace the old value.
		 */
		public void focusGained(FocusEvent e) {            
			if(name.equals("txtSetV")){
				cpts.txtSetV.setSelectionStart(0);
				cpts.txtSetV.setSelectionEnd( cpts.txtSetV.getText().length() );
			}else if(name.equals("txtSetC")){
				cpts.txtSetC.setSelectionStart(0);
				cpts.txtSetC.setSelectionEnd( cpts.txtSetC.getText().length() );
			}
			app.setFocus(name);
		}
		public void focusLost(FocusEvent e) {
			// The focus name is cleared first, so the slider change below also rewrites the text
			// in the slider's format.
			app.setFocus("");
			if(name.equals("txtSetV")){
				try{
					float f = func.getFloat( cpts.txtSetV.getText());
					// Voltage is kept between 1 V and the limit: with a 30 V limit, 45 becomes 30
					// and 0.5 becomes 1.
					if( f > ps.getUwl().getVolt()){
						f = ps.getUwl().getVolt();
					}if( f < 1){
						f = 1;
					}
					cpts.txtSetV.setText(app.numberFormat1.format(f));
					
					// Slider position = value × setting factor, clamped to the slider's range:
					// 30.0 with factor 10 is 300.
					int i = (int)( f * ps.getVoltFormatSetting() );
					
					if( i < cpts.sliVolt.getMinimum() ){
						cpts.sliVolt.setValue( cpts.sliVolt.getMinimum() );
					}else if ( i > cpts.sliVolt.getMaximum() ){
						cpts.sliVolt.setValue( cpts.sliVolt.getMaximum() );
					}else{
						cpts.sliVolt.setValue( i );
					}
				}catch(Exception ie){}
			}else if(name.equals("txtSetC")){
				try{
					float f = func.getFloat( cpts.txtSetC.getText());
					// Current is kept between 0 and the limit.
					if( f > ps.getUwl().getCurr() ){
						cpts.txtSetC.setText( ps.getUwl().getCurr() + "");
						f = ps.getUwl().getCurr();
					}if( f < 0){
						f = 0;
					}
					cpts.txtSetC.setText(app.numberFormat1.format(f));
					
					int i = (int)( f * ps.getCurrFormatSetting() );
					
					if( i < cpts.sliCurr.getMinimum() ){
						cpts.sliCurr.setValue( cpts.sliCurr.getMinimum() );
					}else if ( i > cpts.sliCurr.getMaximum() ){
						cpts.sliCurr.setValue( cpts.sliCurr.getMaximum() );
					}else{
						cpts.sliCurr.setValue( i );
					}
				}catch(Exception ie){}          
			}                                    
		}                                        
	}
     
	/**
	 * Key filtering and Enter handling for the cycle field, the two setting fields and the Set
	 * button.
	 */
	class keyAdapter implements KeyListener{
		private String name="";
        keyAdapter(String name){
            this.name=name;
        }
        public void keyTyped(KeyEvent e) {
        	if(this.name.equals("txtCycle")){
        		char key = e.getKeyChar();
        		// Any key other than a digit or backspace is replaced by char 0.
        		if( ( key<'0' || key>'9' ) && key!='\b'  ){
        			e.setKeyChar((char)0);
        		}
        	}else if(this.name.equals("txtSetV") || this.name.equals("txtSetC")){
    			// Both setting fields share this path.
    			JTextField tf = null;
    			if(this.name.equals("txtSetV")){
    				tf = cpts.txtSetV;
    			}else if( this.name.equals("txtSetC")){
    				tf = cpts.txtSetC;
    			}
    			
                // Enter moves focus from the voltage field to the current field, and from the
                // current field to the set button.
                if((byte)e.getKeyChar()==KeyEvent.VK_ENTER){
                	if(name.equals("txtSetV")){
                		cpts.txtSetC.requestFocus();
                	}else{
                		cpts.butSetVCO.requestFocus();
                	}
                }else{
                	// bLight marks the key to be consumed, which drops it.
                	boolean bLight=false;
                	char c = e.getKeyChar();
	            	// A separator is rejected when the text already holds a '.', unless the
	            	// selection being replaced contains it.
	            	if( c==',' || c=='.'){
	            		// reject a second decimal point unless the selection replaces the existing one
	                	char[] ch = tf.getText().toCharArray();
	            		for(char chi : ch){
	            			// When the field has no selection, getSelectedText throws, and the catch
	            			// leaves bBack false.
	            			if((byte)chi=='.'){
	            				boolean bBack = false;
	            				try{
	            					if( tf.getSelectedText().indexOf(".")>=0){
	            						bBack = true;
	            					}
	            				}catch(Exception ie){}
	            				if(!bBack){
	            					bLight = true;
	            				}
	            				break;
	            			}
	            		}
	            	}else if( e.getKeyChar() == '\r' ){
	            		// Carriage return makes the Set button focusable.
	            		cpts.butSetVCO.setFocusable(true);
	            	}else{
	            		// Any other non-digit is dropped, so minus signs cannot be typed.
	            		if( c < '0' || c > '9'){
		            		bLight = true;	
		            	}  
	            	}
                	if(bLight){
                		e.consume();
                	}
                }
            }else if(this.name.equals("butSetVCO")){
            	// Enter on the Set button requests a send, the same as a click.
            	if((byte)e.getKeyChar()==KeyEvent.VK_ENTER){
            		app.runCmdSetVCO = true;
            	}
            }
        	
        }

		/**
		 * Runs on every key release. The cycle field is capped at 999 and pushed to the slider,
		 * the log description is stored in the shown log, and the setting fields move their
		 * sliders as the user types.
		 */
		public void keyReleased(KeyEvent e) {
			if(this.name.equals("txtCycle")){
				try{
					int i = Integer.parseInt( cpts.txtCycleE.getText() );
					if(i>999){
						i=999;
						cpts.txtCycleE.setText(String.valueOf(i));
					}
					// Zero leaves the slider unchanged, as in the document listener.
					if(i > 0){
						cpts.sliCycle.setValue(i);
					}
					
					runButEnable.setCycle( i >= 0 );
					
				}catch(Exception ie){}
			}else if(this.name.equals("txtDescL")){
				if(cpts.rbtNow.isSelected()){
					logN.desc = cpts.txtDescL.getText();
				}else{
					logO.desc = cpts.txtDescL.getText();
				}
				panLog.repaint();
			}else if(this.name.equals("txtSetV")){
				try{
					float f = 0;
					// app.comma is replaced by '.' before parsing.
					if(cpts.txtSetV.getText().indexOf(app.comma)>=0){
						f = func.getFloat( cpts.txtSetV.getText().replace(app.comma, "."));
					}else{
						f = func.getFloat( cpts.txtSetV.getText());
					}
					
					// Above the limit, text and value snap to the limit; the slider then follows
					// without rewriting the focused field.
					if( f > ps.getUwl().getVolt()){
						cpts.txtSetV.setText(app.numberFormat1.format(ps.getUwl().getVolt()));
						f = ps.getUwl().getVolt();
					}if( f < 0){
						f = 0;
					}
					cpts.sliVolt.setValue( (int)( f*ps.getVoltFormatSetting() ) );
				}catch(Exception ie){}
			}else if(this.name.equals("txtSetC")){
				try{
					float f = 0;
					if(cpts.txtSetC.getText().indexOf(app.comma)>=0){
						f = func.getFloat( cpts.txtSetC.getText().replace(app.comma, "."));
					}else{
						f = func.getFloat( cpts.txtSetC.getText());
					}
					
					if( f > ps.getUwl().getCurr() ){
						cpts.txtSetC.setText(ps.getUwl().getCurr() + "");
						f = ps.getUwl().getCurr();
					}if( f < 0){
						f = 0;
					}
					cpts.sliCurr.setValue(( int )( f*ps.getCurrFormatSetting() ));
				}catch(Exception ie){}   
			}
			
		}

		public void keyPressed(KeyEvent arg0) {}
	}

	/**
	 * Background loop that serves device requests. Each pass idles while factory mode is on or
	 * auto access is off. Otherwise it serves at most one request flag, in the fixed order of the
	 * else-if chain, reads the readout every second pass, takes a log sample when due and sleeps
	 * 350 ms. Flags are mostly cleared only once served, so a later flag waits behind an earlier
	 * one.
	 */
	class Runner implements Runnable {

		long tmpP = 0;

		/**
		 * Toggles between 1 and 2, so the readout is read on every second pass.
		 */
		int runIndex = 1;
		String strRead;
		/**
		 * Starts non-null so a lost connection triggers reconnect requests; afterwards it holds
		 * whatever the last read returned.
		 */
		PairVCS vcs = new PairVCS();

		public void run() {

			while (true) {

				// Polls every 300 ms until normal operation is allowed again.
				if (app.isFactoryMode() || !app.isRunerAutoAccess) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
					}
					continue;
				}

				// Reconnect has top priority; _newComPortConnection clears runNewPort when done.
				if (app.runNewPort) {
					_newComPortConnection();

				} else if (app.runCmdUWL) {
					// The limits are parsed from the settings text fields after removing the unit,
					// sent, and read back. Repainting the ETP table re-evaluates its cells against
					// the new limits.
					cmdSet.setVoltageUpperLimit(func.getFloat(cpts.txtUVL.getText().replace("V", "")));
					cmdSet.setCurrentUpperLimit(func.getFloat(cpts.txtUCL.getText().replace("A", "")));
					refreshUWC();
					tableETP.repaint();
					app.runCmdUWL = false;

				} else if (app.runCmdSetVCO) {

					// Values come from the sliders, not the text fields, in setting units.
					float flv = (float) cpts.sliVolt.getValue() / ps.getVoltFormatSetting();
					float flc = (float) cpts.sliCurr.getValue() / ps.getCurrFormatSetting();

					// Example: 30 V × 5 A = 150 W against a 100 W max is refused with a message.
					if (flv * flc > ps.getMaxPower()) {
						String msg = lang.getString("Lang_Power_greater_than_%w_the_setting_is_invalid");
						msg = msg.replace("%", (int) ps.getMaxPower() + "");
						JOptionPane.showMessageDialog(FrmPSCS.this, msg, app.name, JOptionPane.ERROR_MESSAGE);
						ps.setSetting(ps.getSetting()); //refresh, set it again.

					} else {
						// State on ps changes only when the device answers "OK".
						if (cmdSet.setVoltageCurrentOutput(flv, flc, cpts.rbtOn.isSelected()).indexOf("OK") >= 0) {
							ps.setOutput(cpts.rbtOn.isSelected());
							ps.setSetting(new PairVC(flv, flc));

							// For '8' models other than 8080, a direct setting shows memory D as
							// selected.
							if (ps.getModel().startsWith("8") && !ps.getModel().equals("8080")) {
								panWFG.rbutD.setSelected(true);
							}

						}
					}

					app.runCmdSetVCO = false;

				} else if (app.runCmdSetVC_old) {
					// Restores the values runStart saved. With output off, voltage, current and
					// output are sent separately, and only the last reply counts.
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

					// Channel switch: after "OK" the whole detection runs again, so max, limits
					// and title follow the new channel.
					int cha = -1;
					if (PanWaveFormGenerator.getInstance().rbut16.isSelected())
						cha = 0;
					else if (PanWaveFormGenerator.getInstance().rbut27.isSelected())
						cha = 1;
					else if (PanWaveFormGenerator.getInstance().rbut36.isSelected())
						cha = 2;

					// With no channel chosen, nothing is sent.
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

					// The flag stays set until the device confirms, so the command is sent again
					// on each pass until then.
					if (i >= 0 && i <= 2 && (conn.futComm("SABC" + i).indexOf("OK") >= 0)) {
						ps.setABCSelected(i);
						ps.setSetting(cmdSet.getSetting(i));
						app.isSetABC_Select = false;
					}

				} else if (app.isRunABC) {

					String lineStr = "";
					// Toggle: a running waveform is stopped, with STOP sent up to twice. Otherwise
					// the functions and times are saved, output is switched on, and the run starts
					// with the selected pair.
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
						// Example: if the selected entry reads "A-C", characters 0 and 2 give 0
						// and 2, and "RUNP02" is sent.
						lineStr = conn.futComm("RUNP" + (runStr.getBytes()[0] - 'A') + (runStr.getBytes()[2] - 'A'));
						if (lineStr.indexOf("OK") < 0) {
							lineStr = conn.futComm("RUNP" + (runStr.getBytes()[0] - 'A') + (runStr.getBytes()[2] - 'A'));
						}
					}

					// Controls are locked when starting and unlocked when stopping, before the
					// reply is known; the run state and button text toggle only on "OK".
					setButsEnable(!app.isRunABCing, false);
					// Judged by the last reply only.
					if (lineStr.indexOf("OK") >= 0) {
						app.isRunABCing = !app.isRunABCing;
						app.isRunABC = !app.isRunABC;
						panWFG.butRun.setText(app.isRunABCing ? lang.getString("Lang_Stop") : lang.getString("Lang_Run"));
					}

				} else if (app.isRunITP) {

					// The button text decides between start and stop; the row range and cycle
					// count come from the ITP fields.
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

					// Step scheduler: runTime[i] is the clock time at which step i ends, and index
					// 0 runs at once. Example: steps of 10 s and 20 s with 2 cycles give runTime =
					// t0, +10 s, +30 s, +40 s, +60 s. Index 0 sends row 0, index 1 at t0 + 10 s
					// sends row 1, indexes 2 and 3 repeat both rows, index 4 restores the saved
					// setting, and index 5 ends the run.
					long dt = new Date().getTime();
					if (runFG1.runIndex == 0 || dt > runFG1.runTime[runFG1.runIndex]) {

						boolean o = false;
						// The row wraps with the step index: with two rows, index 2 is row 0
						// again.
						int r = runFG1.runIndex % runFG1.rowsUsed;
						float v = 0, c = 0;

						// The last index restores the setting and output saved by runStart.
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

							// One retry when the reply is not exactly "OK".
							strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
							if (!strRead.equals("OK")) {
								strRead = cmdSet.setVoltageCurrentOutput(v, c, o);
							}

							// A new cycle is counted whenever the index reaches a multiple of the
							// row count.
							if (runFG1.runIndex % runFG1.runRows == 0) {
								runFG1.currRunCycle++;
							}
							// The first four steps also send memory selection 3.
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

						// ps follows only on "OK".
						if (strRead.equals("OK")) {
							ps.setOutput(o);
							ps.setSetting(new PairVC(v, c));
						}

						runFG1.runIndex++;

						// A finite run stops at the end. With 0 cycles, runStart builds a new
						// schedule from now and re-reads the current output and setting as the
						// values to restore.
						if (runFG1.runIndex >= runFG1.runTime.length) {
							if (runFG1.runCycles > 0) {
								runFG1.runStop(false);
							} else {
								runFG1.runStart();
							}
						}

					}

				} else if (app.isSaveProgram) {

					// Sent again on each pass until the command set answers "OK".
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

					// All three presets are sent together; if one is selected, it is then recalled
					// and becomes the setting.
					float[][] arr = new float[3][2];
					arr[0][0] = app.parseFloat(tableIPM_dtm.getValueAt(0, 1).toString());
					arr[0][1] = app.parseFloat(tableIPM_dtm.getValueAt(0, 2).toString());

					arr[1][0] = app.parseFloat(tableIPM_dtm.getValueAt(1, 1).toString());
					arr[1][1] = app.parseFloat(tableIPM_dtm.getValueAt(1, 2).toString());

					arr[2][0] = app.parseFloat(tableIPM_dtm.getValueAt(2, 1).toString());
					arr[2][1] = app.parseFloat(tableIPM_dtm.getValueAt(2, 2).toString());

					// 9 means no preset is selected, so only the upload happens.
					int setIndex = 9;
					if (cpts.rbtSetM1.isSelected()) {
						setIndex = 0;
					} else if (cpts.rbtSetM2.isSelected()) {
						setIndex = 1;
					} else if (cpts.rbtSetM3.isSelected()) {
						setIndex = 2;
					}

					String line = cmdSet.setPresetMemory(arr);

					// The recall follows only a successful upload, and the setting changes only
					// when the recall also answers "OK".
					if (setIndex < 3 && line.equals("OK")) {
						if (cmdSet.setMemoryIndex(setIndex).equals("OK")) {
							ps.setSetting(new PairVC(arr[setIndex][0], arr[setIndex][1]));
							lcd.repaint();
						}
					}

					app.runCmdSetM = false;

				} else if (app.runCmdReadM) {
					// Re-reads the presets on the Runner thread.
					getMemory();
					app.runCmdReadM = false;

				} else if (app.runSetOutput) {

					// Toggles the output from ps's current state; ps changes only on "OK".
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

				if (runIndex == 2) {
					runIndex = 1;

					// While disconnected, the display is cleared and, as long as vcs is non-null,
					// a reconnect is requested on every second pass.
					if (app.ConnectOK == false) {
						lcd.setData(null);
						if (vcs != null) {
							app.runNewPort = true;
						}
					} else {
						// The last reading is kept both for the display and for the log sample
						// below.
						vcs = cmdSet.getVoltageAndCurrentAndStatus();
						lcd.setData(vcs);
					}
				} else {
					runIndex++;
				}

				long dt = new Date().getTime();
				// Sets a start time if none has been set yet.
				if (logN.startDateTime == null) {
					logN.startTime = new Date().getTime();
					logN.startDateTime = new Date();
					logN.index = 0;
				}

				// A sample is due once now > start + sampling × index seconds: with 3 s sampling,
				// sample 4 is due after 12 s. A late loop catches up at one sample per pass.
				if (dt > logN.startTime + app.getSampling() * logN.index * 1000) {
					logN.arr.add(lcd.getData());

					// At most 1801 samples are kept and older ones are dropped, about 30 minutes
					// at 1 s sampling.
					if (logN.arr.size() > 1800 + 1) {
						logN.arr.remove(0);
					}

					logN.index++;

					// The ranges follow the log being shown, which may be the imported one.
					if (cpts.rbtNow.isSelected()) {
						box.initVCP_MaxMin(logN);
					} else {
						box.initVCP_MaxMin(logO);
					}

					panLog.repaint();
				}

				// A pass takes 350 ms plus the time spent on commands.
				try {
					Thread.sleep(350);
				} catch (InterruptedException e) {

				}

			}
		}

		/**
		 * Sends the three function columns of the waveform table. For 8080, each column sends its
		 * voltage as 4 digits of display units and its step time as 3 digits, and the last reply
		 * is returned. Other models send one command with 11 characters per column: voltage 4,
		 * current 4 and time 3.
		 */
		private String saveSetFuncABC() {

			String strRe = "";
			String cmd = "";
			if (ps.getModel().equals("8080")) {

				for (int col = 1; col <= 3; col++) {

					float v = app.parseFloat(panWFG.tableABC.getValueAt(0, col).toString());
					int s = Integer.parseInt(panWFG.tableABC.getValueAt(panWFG.tableABC.getRowCount() - 1, col).toString());

					// Example: column 1 at 12.5 V with factor 100 sends "VOLT01250".
					conn.futComm("VOLT" + (col - 1) + String.format("%04d", (int) (v * ps.getVoltFormatDisplay())));
					// Example: a step time of 10 in column 1 sends "SSWT0010".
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

				// Example: 5 V, 1 A and 10 s with factor 100 add "0500", "0100" and "010" for that
				// column.
				strRe = conn.futComm("SETM" + cmd);
			}

			return strRe;
		}

		/**
		 * Sends the six transit times, one command each: column 2 holding 5 sends "SDLT205". The
		 * replies are concatenated and returned.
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

	/**
	 * Static state of an ETP run, shared by the Run button, the Runner and refreshLanguage.
	 */
	static class runFG1 {

		static long startTime;
		/**
		 * Number of leading rows with a nonzero time; runRows holds the same count.
		 */
		static int rowsUsed;

		/**
		 * Requested cycles; 0 means repeat.
		 */
		static int runCycles;
		static int runRows;
		static int currRunCycle;

		/**
		 * Clock time in ms at the start (index 0) and at the end of each scheduled step.
		 */
		static long[] runTime;
		/**
		 * Next step to run; runStop resets it to 0.
		 */
		static int runIndex;

		/**
		 * Enters (isRun true) or leaves the running state. It locks or unlocks the controls, sets
		 * app.isRunETP, flips the button text and the table, and resets runIndex so the next run
		 * starts at step 0.
		 */
		static void runStop(boolean isRun) {
			setButsEnable(isRun, true);

			if (!isRun) {
				cpts.labStbDesc.setText("");
			}

			// app.isRunETP is what makes the Runner run the scheduler.
			app.isRunETP = isRun;
			cpts.butERun.setText(isRun ? FrmPSCS.lang.getString("Lang_Stop") : FrmPSCS.lang.getString("Lang_Run"));

			tableETP.setEnabled(!isRun);
			runIndex = 0;
		}

		/**
		 * Saves the current output and setting for restoring later, collects the leading steps
		 * with nonzero times, and builds runTime for the requested cycles. 0 cycles schedules 1000
		 * passes through the rows, after which the Runner calls this again. It ends by entering
		 * the running state.
		 */
		static void runStart() {

			app.oldOutput = ps.getOutput();
			app.oldSettingVC = ps.getSetting();

			runRows = 0;
			rowsUsed = 0;
			int cycle = Integer.parseInt(cpts.txtCycleE.getText());

			long[] f = new long[20];
			long t = 0;
			long cycleTime = 0;

			runCycles = Integer.parseInt(cpts.txtCycleE.getText());

			// Times are read with timeFormat; the loop stops at the first zero or unreadable time.
			for (int i = 0; i < tableETP.getRowCount(); i++) {

				try {
					Date dt = timeFormat.parse(tableETP.getValueAt(i, 3).toString());
					t = dt.getHours() * 3600 + dt.getMinutes() * 60 + dt.getSeconds();
				} catch (ParseException e) {
					// A time that can't be read ends the table like a zero duration.
					t = 0;
				}

				// A zero time ends the program, and later rows are ignored even if they hold
				// times.
				if (t <= 0) {
					break;
				}

				f[i] = t;

				cycleTime += t;

				rowsUsed = i + 1;
				runRows = i + 1;

			}

			// With no duration in the first row there is nothing to run.
			if (rowsUsed == 0)
				return;

			long[] ts = new long[rowsUsed];
			for (int i = 0; i < rowsUsed; i++) {
				ts[i] = f[i];
			}

			// Steps = rows × cycles; the schedule holds one extra entry for the start.
			int runRowCount = rowsUsed * cycle;

			// Example: 2 rows with 0 cycles give 2001 entries, 1000 passes through both rows.
			if (cycle == 0) {
				runTime = new long[rowsUsed * 1000 + 1]; // startTime,...
			} else {
				runTime = new long[runRowCount + 1]; // startTime,...
			}

			// Example: steps of 5 s and 15 s give runTime[1] = t0 + 5000 and runTime[2] = t0 +
			// 20000.
			runTime[0] = new Date().getTime();
			for (int i = 1; i < runTime.length; i++) {
				runTime[i] = runTime[i - 1] + ts[(i - 1) % rowsUsed] * 1000;
			}

			// Entered last, so app.isRunETP is set only after the schedule is built.
			runStop(true);
		}
	}
}
