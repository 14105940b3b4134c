package com.beltato;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Display panel, one shared instance from getInstance(). Runner hands it each reading with
 * setData, null when no supply answers, and the data log takes the last one back with getData.
 */
public class PanLCD extends JPanel {

	private static final long serialVersionUID = 1L;
	private static PanLCD panLCD = null;

	APP app = APP.getInstance();
	PowerSupply ps = PowerSupply.getInstance();

	private PairVCS data = null;

	private PanLCD() {
		setBackground(Color.black);
	}

	public static synchronized PanLCD getInstance() {
		if (panLCD == null) {
			panLCD = new PanLCD();
		}
		return panLCD;
	}

	public PairVCS getData() {
		return data;
	}

	/**
	 * Keeps the reading and repaints; null shows that there is no reading.
	 */
	public void setData(PairVCS data) {
		this.data = data;
		repaint();
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		int w = getWidth(), h = getHeight();
		// Calibration and factory mode replace the reading with the name of the mode.
		if (app.isCalibration || app.isFactoryMode()) {
			g.setColor(Color.yellow);
			g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 20));
			g.drawString(app.isCalibration ? "CALIBRATION" : "FACTORY MODE", 10, h / 2);
			return;
		}
		String volt = "----", curr = "----", power = "----", state = "", output = "";
		if (data != null) {
			volt = ps.getDecimalFormat(ps.getVoltFormatDisplay()).format(data.getVolt());
			curr = ps.getDecimalFormat(ps.getCurrFormatDisplay()).format(data.getCurr());
			power = FrmPSCS.df0.format(data.getVolt() * data.getCurr());
			state = data.getCccv() == null ? "" : data.getCccv().toString();
			output = ps.getOutput() ? "ON" : "OFF";
		}
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h / 4));
		g.setColor(app.colorVolt);
		g.drawString(volt + " V", 10, h * 3 / 10);
		g.setColor(app.colorCurr);
		g.drawString(curr + " A", 10, h * 6 / 10);
		g.setColor(app.colorPower);
		g.drawString(power + " W", 10, h * 9 / 10);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 14));
		g.setColor(Color.white);
		g.drawString(state, w - 40, h * 3 / 10);
		g.drawString(output, w - 40, h * 9 / 10);
	}
}
