package com.beltato;
import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class FrmPSCS extends JFrame {

	static APP app = APP.getInstance();

	/** Visible row count for each step of the zoom slider. */
	int[] zoom;

	/** Run time in seconds for each step of the cell slider. */
	int[] runTime;

	static JTable tableETP = null;
	static JTable tableIPM = null;

	static Panel_LOG panLog;

	static JTabbedPane panTab = new JTabbedPane();

	static DecimalFormat df1 = new DecimalFormat("0.0");

	static PowerSupply ps = PowerSupply.getInstance();

	JSlider sliCell;
	SpinnerDateModel sdmHMS;
	JSpinner spnHMS;
	int Double_click_row;
	int Double_click_col;
	int hourLast;
	LOG logN;
	LOG logO;

	/**
	 * "H" gives the hour without a leading zero, which matches the single-digit hours used by the
	 * ETP table.
	 */
	static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");
	RunButEnable runButEnable;

	/** Buttons. */
	static class cpts {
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
	 * A label with a light grey border and grey text, used in the status bar.
	 */
	class Label_Border extends JLabel {
		private static final long serialVersionUID = 1L;

		public Label_Border(String title) {
			setText(title);
			init();
		}

		public Label_Border() {
			init();
		}

		private void init() {
			int b = 200;
			int c = 120;

			setBorder(BorderFactory.createLineBorder(new Color(b, b, b)));
			setForeground(new Color(c, c, c));
		}
	}

	/**
	 * A single listener class serves many components and picks its branch by the source name given
	 * at construction, so that name must match one of the strings below exactly.
	 */
	class MyChangeListener implements ChangeListener {

		private String source;

		MyChangeListener(String source) {
			this.source = source;
		}

		@Override
		public void stateChanged(ChangeEvent arg0) {

			if (source.equals("sliVolt")) {
				if (!app.getFocus().equals("txtSetV")) {
					// The slider works in integer steps. Dividing by the format setting gives the
					// value, so 1234 with a setting of 100 is 12.34. The text is not rewritten
					// while its field has focus, so the slider does not overwrite typing.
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
					// An empty field counts as 0. Any other non-numeric text makes parseInt throw.
					val = Integer.parseInt(cpts.txtCycleE.getText());
				}

				// The text is rewritten only when it differs, which avoids a needless text update
				// for the same value.
				if (val != ((JSlider) arg0.getSource()).getValue()) {
					cpts.txtCycleE.setText("" + ((JSlider) arg0.getSource()).getValue());
				}
			} else if (source.equals("txtCycle")) {
				// no action for the cycle text field
			} else if (source.equals("tabs")) {
				setLeftTabIndexPageIO();
			} else if (source.equals("sliSampling")) {
				cpts.txtSampling.setText(((JSlider) arg0.getSource()).getValue() + "S");
			} else if (source.equals("sliCell")) {
				// ETP cells are not changed from the slider while the ETP program is running.
				if (panTab.getSelectedComponent().getName().equals("ETP") && !app.isRunETP) {
					int i = tableETP.getSelectedColumn();

					if (i == 1) {
						tableETP.setValueAt((float) sliCell.getValue() / ps.getVoltFormatDisplay(), tableETP.getSelectedRow(), tableETP.getSelectedColumn());
					} else if (i == 2) {
						tableETP.setValueAt((float) sliCell.getValue() / ps.getCurrFormatDisplay(), tableETP.getSelectedRow(), tableETP.getSelectedColumn());
					} else if (i == 3) {
						int val = 0;

						if (sliCell.getValue() > runTime.length - 1) {
							val = runTime.length - 1;
						} else {
							val = runTime[sliCell.getValue()];
						}

						// split seconds into H:mm:ss
						int h = val / 3600;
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
						// Columns other than voltage and current take the raw slider value,
						// unscaled.
						tableIPM.setValueAt((float) sliCell.getValue(), tableIPM.getSelectedRow(), tableIPM.getSelectedColumn());
					}
				}
			} else if (source.equals("sliUVL")) {
				float f = (float) ((JSlider) arg0.getSource()).getValue() / ps.getVoltFormatSetting();
				cpts.txtUVL.setText(ps.getDecimalFormat(ps.getVoltFormatSetting()).format(f) + "V");
			} else if (source.equals("sliUCL")) {
				cpts.txtUCL.setText(ps.getDecimalFormat(ps.getCurrFormatSetting()).format((float) ((JSlider) arg0.getSource()).getValue() / ps.getCurrFormatSetting()) + "A");
			} else if (source.equals("sliMove")) {
				if (!app.isZooming) {
					int ts = box.RowStart;
					int te = box.RowEnd;
					int tl = te - ts;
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
				// The slider value indexes zoom directly, so the array needs an entry for every
				// slider position.
				int toLen = zoom[cpts.sliZoom.getValue()];
				int ts = box.RowStart;
				int te = box.RowEnd;
				// This is half the change in window length, applied to both ends so the zoom stays
				// centred. It is negative when zooming in. For example, a 100-row window zoomed to
				// 200 gives a = 50.
				int a = (toLen - (te - ts)) / 2;
				int arrSize;

				if (cpts.rbtNow.isSelected()) {
					arrSize = logN.arr.size();
				} else {
					arrSize = logO.arr.size();
				}

				ts -= a;
				te += a;

				// If the window starts before row 0, it is shifted right to start at 0 and keeps
				// its length.
				if (ts < 0) {
					te -= ts;
					ts = 0;
				}

				// If the log holds fewer rows than the window, the window is anchored at row 0
				// with its length kept, so it runs past the end of the data.
				if (arrSize < te - ts) {
					te -= ts;
					ts = 0;
				}

				box.RowStart = ts;
				box.RowEnd = te;
				// While this flag is set the sliMove branch leaves RowStart and RowEnd alone, so
				// any change event raised from setSliMove cannot overwrite the range just computed
				// here.
				app.isZooming = true;
				setSliMove();
			} else if (source.equals("spnHMS")) {
				int r = tableETP.getSelectedRow();
				int c = tableETP.getSelectedColumn();

				// Spinner changes are written only to the cell recorded in Double_click_row and
				// Double_click_col, not to a different selection.
				if (Double_click_row == r && Double_click_col == c) {
					String str1 = "";
					Date date1 = (Date) spnHMS.getValue();
					int h = date1.getHours();

					// only single-digit hours are allowed; wrap around past the limits
					if (h > 9) {
						if (hourLast == 0) {
							str1 = "0:00:00";
						} else {
							str1 = "9:59:59";
						}
					} else {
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

					sdmHMS.setValue(date2);
					spnHMS = new JSpinner(sdmHMS);
					// The hour is read from the first character only, which holds because the hour
					// here is always a single digit.
					hourLast = Integer.parseInt(str1.substring(0, 1));
				}
			}
		}
	}

	/**
	 * Column 1 holds voltage, column 2 current and column 3 the step time as H:mm:ss. Out-of-range
	 * values are drawn red and valid ones green.
	 */
	class CellRendererETP extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			// The first row whose time is 0:00:00 ends the active program. Rows from there on are
			// not validated and are drawn black. With no such row, the first 20 rows count.
			int inactiveRow = 20;

			for (int r = 0; r < table.getRowCount(); r++) {
				if (table.getValueAt(r, 3).toString().equals("0:00:00")) {
					inactiveRow = r;
					break;
				}
			}

			boolean isRun = true;
			boolean all = true;
			float v = 0;
			float c = 0;

			// Run is enabled only when the UWL voltage is non-zero, there is at least one active
			// row, and every active row has 1 V <= v <= UWL, 0 <= c <= UWL current and v * c
			// within max power. For example, 12 V at 2 A needs at least 24 W. With no active rows,
			// all stays true and Run is disabled.
			if (ps.getUwl().getVolt() == 0) {
				isRun = false;
			}

			// This scan repeats for every cell painted, so the Run state always follows the
			// current table contents.
			for (int i = 0; i < inactiveRow; i++) {
				v = app.parseFloat(table.getValueAt(i, 1).toString());
				c = app.parseFloat(table.getValueAt(i, 2).toString());

				if (v >= 1 && v <= ps.getUwl().getVolt() && c >= 0 && c <= ps.getUwl().getCurr() && v * c <= ps.getMaxPower()) {
					all = false;
				} else {
					isRun = false;
				}

			}

			runButEnable.setRunTable(!all && isRun);

			Color color = new Color(0, 127, 0);

			float flo1 = 0;
			float flo2 = 0;

			// Inactive rows are still reformatted for voltage and current, but never turn red.
			if (row >= inactiveRow) {
				color = Color.BLACK;

				if (column == 1 || column == 2) {
					flo1 = app.parseFloat(value.toString());
				}
			} else {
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

			if (column == 1) {
				value = ps.getDecimalFormat(ps.getVoltFormatSetting()).format(flo1);
			} else if (column == 2) {
				value = ps.getDecimalFormat(ps.getCurrFormatSetting()).format(flo1);
			}

			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
	}

	class CellRendererIdOrOutput extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			if (column == 0) {
				JLabel cpt = new JLabel((String) value);
				// The ID column uses alternating grey stripes, and the last column shows a centred
				// check box. The value in the last column must be a Boolean.
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(SwingConstants.CENTER);
				cpt.setBackground(row % 2 == 1 ? new Color(229, 229, 229) : new Color(242, 242, 242));

				return cpt;
			} else if (column == table.getColumnCount() - 1) {
				JCheckBox cpt = new JCheckBox();
				cpt.setOpaque(true);
				cpt.setHorizontalAlignment(SwingConstants.CENTER);
				cpt.setSelected((Boolean) value);
				cpt.setBackground(row % 2 == 1 ? new Color(242, 242, 242) : Color.WHITE);

				return cpt;
			}

			return null;
		}
	}

	class ColumnRendererIPM extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		float flo1;

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			if (column == 0) {
				int currRow = table.getSelectedRow();

				// Selecting a row in column 0 syncs the preset radio buttons. Rows beyond the
				// third select none of them.
				if (currRow >= 0 && table.getSelectedColumn() == 0) {
					cpts.rbtSetM1.setSelected(currRow == 0);
					cpts.rbtSetM2.setSelected(currRow == 1);
					cpts.rbtSetM3.setSelected(currRow == 2);
					setBut_SetEnabled();
				}

				// Cells in column 0 hold a Component, which is returned as it is.
				return (Component) value;
			} else {
				float a = app.parseFloat(value.toString());

				if (column == 1) {
					// Voltage is always shown with one decimal here, while current uses the
					// display format.
					value = df1.format(a);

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

}
