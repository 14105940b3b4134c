package com.beltato;

import com.beltato.comm.CommandIntf;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;

/**
 * Main window that also renders the ITP, ETP, IPM, waveform and data-log views for printing.
 * Tables, tabs and the power supply are shared statics.
 */
public class FrmPSCS extends JFrame {

	static APP app = APP.getInstance();
	static Font fontPrint;

	static String[] tableETP_FieldName = { "Step", "Voltage(V)",
			"Current(A)", "Time", "Output" };
	static String[] tableIPM_FieldName = { "Select", "Voltage(V)",
			"Current(A)" };
	static JTable tableETP = null;
	static JTable tableIPM = null;
	PanWaveFormGenerator panWFG;
	PanInternalTimedProgram panITP;
	static JTabbedPane panTab = new JTabbedPane();

	static PowerSupply ps = PowerSupply.getInstance();

	CommandIntf cmdSet;

	/**
	 * One data log: sampling step, start time, description, position and the recorded
	 * voltage/current pairs.
	 */
	class LOG {
		int sampling = 1;
		long startTime = 0;
		Date startDateTime;
		String desc = "";
		int index = 0;
		ArrayList<PairVC> arr = new ArrayList<PairVC>();
	}

	LOG logN, logO;
	DateFormat dateFormat;

	public static ResourceBundle lang = null;

	/**
	 * Prints the table on the selected tab: ITP, ETP, or IPM as the fallback. A tab whose name is
	 * null throws NullPointerException here.
	 */
	void print_ItpEtpIpm(Graphics g, int w, int h) {
		
		
		String str = "";
		int row = 0;
		int col = 1;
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
				// The time column with ':' removed must parse as an integer, e.g. "00:05" gives 5.
				// The first row with zero time ends the program, so only the leading nonzero rows
				// are printed. Text that is not numeric throws NumberFormatException.
				str = panITP.table.getValueAt(i, 3).toString();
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
			row = 3;
			col = 3;
		}

		// Integer division, so up to col-1 pixels at the right are left out of the grid width.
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
				// Only the first four ETP columns are printed as text. Column 4 (Output) is drawn
				// below as a checkbox.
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
			
			// Uses the width of the last header drawn, because str still holds it after the loop.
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

				// Column 0 is already drawn as the radio circle and the "Preset N" label, so
				// values start at column 1.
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
		// Moves the grid up so the text baselines (+10) fall inside the cells.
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
	 * Draws the log chart into the area set up by box.setBox. isPage selects print colours instead
	 * of the dark screen look.
	 */
	void print_LOG(Graphics g, LOG log, int width, int height, boolean isPage) {
		String str = "";

		Graphics2D g2 = (Graphics2D) g;
		g.setFont(fontPrint);
		g.setColor(Color.black);

		// Nothing can be scaled into an empty area. Font and colour are still set before this
		// return.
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
		
		// Only the screen view gets a black background. The printed page keeps the paper white.
		if (!isPage){
			g.setColor(new Color(0, 0, 0));			
			g.fillRect(FrmPSCS.box.x1,FrmPSCS.box.y1,FrmPSCS.box.Width,FrmPSCS.box.Height);
		}
		

		// draw 10x10 grid
		for (int y = 1; y < 10; y++) {
			if (!isPage) g.setColor(new Color(50, 50, 50));
			else g.setColor(cGrayBoxL);
			int y0 = Math.round(FrmPSCS.box.Height / 10.0F * y);
			g.drawLine(FrmPSCS.box.x1, FrmPSCS.box.y1 + y0, FrmPSCS.box.x2,FrmPSCS.box.y1 + y0);
			// The -1 keeps the vertical lines aligned with the border, which is drawn from x1 to
			// x2.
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
		str = lang.getString("Lang_Data_Log");
		g.drawString(str, (width - g.getFontMetrics().stringWidth(str)) / 2, 27);

		// write description
		if (cpts.rbtNow.isSelected()) if (logN.desc == null) str = ""; else str = logN.desc;
		else if (logO.desc == null) str = ""; else str = logO.desc;
		
		
		
		g.drawString(lang.getString("Lang_Description") + ": " + str, 36, FrmPSCS.box.y1 - 23);

		// 左邊,VOLT
		g2.setStroke(new BasicStroke(2));
		g.setColor(cVOLT);
		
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
		// The time axis runs backwards: RowStart is labelled at the right edge and RowEnd at the
		// left, matching the right-to-left plotting.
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
		int glen=16;
		int x1,y1;
		int y0=FrmPSCS.box.y2+50;
		y1=y0+3;
		
		if (log.startDateTime != null) {
			Integer.parseInt(new SimpleDateFormat("MM").format(log.startDateTime));
			str = lang.getString("Lang_Start_Time") + ": "	+ dateFormat.format(log.startDateTime);
			
			g.drawString(str, 36, y1);
		}
		
		// The legend is laid out right to left from 36 px inside the right edge. Each entry is its
		// title, 5 px, a 16 px sample line, and then a 12 px gap.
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
		
		if (log.arr.size() > 1) {
			// Walks from the newest sample back to the oldest, so row 0 is the newest. Only rows
			// in [RowStart, RowEnd) are drawn, and the loop stops once it passes RowEnd.
			for (int x = log.arr.size() - 1; x > 0; x--) {
				if (row >= FrmPSCS.box.RowStart && row < FrmPSCS.box.RowEnd) {
					if ((log.arr.get(x) != null) && (log.arr.get(x - 1) != null)) {
						// draw VOLT
						fromY = (FrmPSCS.box.y1* (log.arr.get(x).getVolt() - FrmPSCS.box.voltMin) + (FrmPSCS.box.voltMax - log.arr.get(x).getVolt())* (FrmPSCS.box.y2))/ (FrmPSCS.box.voltMax - FrmPSCS.box.voltMin);
						toY = (FrmPSCS.box.y1* (log.arr.get(x - 1).getVolt() - FrmPSCS.box.voltMin) + (FrmPSCS.box.voltMax - log.arr.get(x - 1)	.getVolt())* (FrmPSCS.box.y2))/ (FrmPSCS.box.voltMax - FrmPSCS.box.voltMin);
						g.setColor(cVOLT);
						// Each segment starts at x2 and grows leftwards by ColWidth per row, so
						// the newest data sits on the right edge.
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
				// Row advances even when a sample is null, so a gap keeps later samples at their
				// time position instead of shifting them right.
				row++;
			}
		}

		////////////////////////////////////////////
		// PAINT BORDER
		////////////////////////////////////////////
		
		g.setColor(new Color(150, 150, 150));
		// On paper only a gray frame is drawn. The extra pixel covers the -1 offset of the grid
		// lines.
		if (isPage) g.drawRect(FrmPSCS.box.x1,FrmPSCS.box.y1, FrmPSCS.box.Width+1,	FrmPSCS.box.Height);
		else {
			g.setColor(new Color(240, 240, 240));
			g.drawRect(FrmPSCS.box.x1,FrmPSCS.box.y1, FrmPSCS.box.Width, FrmPSCS.box.Height);
			
			g2.setStroke(new BasicStroke(1));
			g.setColor(B0);
			// The darker top and left edges outside the plot give the screen view a sunken look.
			g.drawLine(FrmPSCS.box.x1-1, FrmPSCS.box.y1-1, FrmPSCS.box.x1-1, FrmPSCS.box.y2);
			g.drawLine(FrmPSCS.box.x1-1, FrmPSCS.box.y1-1, FrmPSCS.box.x2, FrmPSCS.box.y1-1);
			
			g.setColor(B1);
			g.drawLine(FrmPSCS.box.x1, FrmPSCS.box.y1, FrmPSCS.box.x1, FrmPSCS.box.y2-1);
			g.drawLine(FrmPSCS.box.x1, FrmPSCS.box.y1, FrmPSCS.box.x2-1, FrmPSCS.box.y1);
		}		
	}

	/**
	 * Prints the waveform tab with the A/B/C table, the transit time table, the run setting and
	 * the canvas.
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

		// Draws getRowCount()+1 rectangles on a 22 px pitch, one for the header and one per row.
		for (int y = 0; y <= panWFG.tableABC.getRowCount(); y++) g.drawRect(x0,	y0 + y * 22, table0W, table0H + 2);
		
		for (int x = 0; x < panWFG.tableABC.getColumnCount(); x++) {
			
			// Column 0 starts at 10 and gets no divider or header. The other columns are 50 px
			// wide starting at 70, with text centred 25 px into each.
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

		for (int x = 0; x < panWFG.tableTime.getColumnCount(); x++) {
			if (x > 0) g.drawLine(x0 + x * 50, y0, x0 + x * 50, y0 + table0H);
			
			// Headers are centred on the width of "A-A", not on each name. Values are centred on
			// their own width.
			g.drawString(panWFG.tableTime.getColumnName(x), x0 + x * 50+ 25- g.getFontMetrics().stringWidth("A-A") / 2,y0 + 15);

			str = panWFG.tableTime.getValueAt(0, x).toString();
			g.drawString(str, x0 + x * 50 + 25 - g.getFontMetrics().stringWidth(str) / 2, y0 + 37);
		}

		
		x0 = 640;
		y0 = 105;
		
		g.drawString(((TitledBorder) panWFG.panTopRun.getBorder()).getTitle() + ": " + panWFG.cmbRun.getSelectedItem(), x0	, y0);
		
		str = ((TitledBorder) panWFG.panWFPS.getBorder()).getTitle();
		g.drawString(str, (w - g.getFontMetrics().stringWidth(str)) / 2,230);
		
		// The waveform canvas is printed last in page mode (true), below the tables.
		panWFG.panCanvas.print(g, w, h, true);

	}
	
	
	/**
	 * Stores the device's voltage and current upper limits as one pair in the power supply.
	 */
	private void refreshUWC() {
		ps.setUwl(new PairVC(cmdSet.getVoltageUppeLimit(), cmdSet.getCurrentUppeLimit()));
	}
	
}
