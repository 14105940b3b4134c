/*
 * Speaks the same text protocol through Conn as CommandSetHCS, with the same commands, field
 * offsets, OK checks and current scaling. It differs in three places. Preset voltages use the
 * voltage display format in both directions instead of the fixed 10. Numeric readers other than
 * getMax parse through app.futFloat. getSetting swallows a NumberFormatException instead of
 * letting it propagate.
 */
package com.beltato.comm;

import com.beltato.APP;
import com.beltato.CCCV;
import com.beltato.PairVC;
import com.beltato.PairVCS;
import com.beltato.PowerSupply;

public class CommandSetHCSmcu3 implements CommandIntf {
	Conn comm = Conn.getInstance();
	APP app = APP.getInstance();
	PowerSupply ps = PowerSupply.getInstance();

	@Override
	public String getAll() {

		return null;
	}

	@Override
	public PairVC getMax() {
		PairVC vc = new PairVC();
		String readStr;
		readStr = comm.futComm("GMAX");
		// An OK at index 6 or later ensures the six-digit field exists; otherwise the new pair is
		// returned untouched.
		if (readStr.indexOf("OK") >= 6) {
			vc.setVolt(Float.parseFloat(readStr.substring(0, 3)) / ps.getVoltFormatDisplay());
			vc.setCurr(Float.parseFloat(readStr.substring(3, 6)) / ps.getCurrFormatDisplay());
		}
		return vc;
	}

	@Override
	public String getModel() {

		return comm.futComm("GMOD");
	}

	@Override
	public boolean getOutputIsOn() {
		try {
			String str = comm.futComm("GOUT");
			// A leading 0 means on, and an unreadable reply also counts as on.
			return str.substring(0, 1).equals("0");
		} catch (Exception e) {
			return true;
		}

	}

	@Override
	public float[][] getPresetMemory() {
		float[][] arr = new float[3][2];
		String readStr;
		readStr = comm.futComm("GETM");
		// Replies of 18 characters or fewer, or without OK after position 0, give null. Voltages
		// use the display format here, matching setPresetMemory, so a preset written and read back
		// uses one scale.
		if (readStr.length() <= 18) {
			return null;
		} else if (readStr.indexOf("OK") > 0) {
			arr[0][0] = app.futFloat(readStr.substring(0, 3), ps.getVoltFormatDisplay());
			arr[0][1] = app.futFloat(readStr.substring(3, 6), ps.getCurrFormatDisplay());
			arr[1][0] = app.futFloat(readStr.substring(6, 9), ps.getVoltFormatDisplay());
			arr[1][1] = app.futFloat(readStr.substring(9, 12), ps.getCurrFormatDisplay());
			arr[2][0] = app.futFloat(readStr.substring(12, 15), ps.getVoltFormatDisplay());
			arr[2][1] = app.futFloat(readStr.substring(15, 18), ps.getCurrFormatDisplay());
		} else {
			return null;
		}
		return arr;
	}

	@Override
	public PairVC getSetting() {
		PairVC vc = new PairVC();
		String readStr;
		readStr = comm.futComm("GETS");
		// OK must follow at least one character. Voltage is set before current, so a bad current
		// field still leaves the voltage filled in.
		if (readStr.indexOf("OK") > 0) {
			try {
				vc.setVolt(app.futFloat(readStr.substring(0, 3)) / ps.getVoltFormatDisplay());
				vc.setCurr(app.futFloat(readStr.substring(3, 6)) / ps.getCurrFormatDisplay());
			} catch (NumberFormatException ex) {
				// a non-numeric reply leaves the setting as it is
			}
		}
		return vc;
	}

	@Override
	public PairVCS getVoltageAndCurrentAndStatus() {
		PairVCS vcs = new PairVCS();
		String readStr = comm.futComm("GETD");
		// Retries GETD once when the first reply lacks OK, and parses the retry regardless.
		if (readStr.indexOf("OK") < 0) {
			readStr = comm.futComm("GETD");
		}
		try {
			vcs.setVolt(app.futFloat(readStr.substring(0, 3)) / 10f);
			// Scale 10 means three current digits at 4-6; otherwise there are four at 4-7, and the
			// status is always at 8. For example, a 1 at index 8 yields CC.
			if (ps.getCurrFormatDisplay() == 10) {
				vcs.setCurr(app.futFloat(readStr.substring(4, 7)) / ps.getCurrFormatDisplay());
			} else {
				vcs.setCurr(app.futFloat(readStr.substring(4, 8)) / ps.getCurrFormatDisplay());
			}

			CCCV cccv = null;
			// "0" maps to CV. Any other character is CC.
			if (readStr.substring(8, 9).equals("0")) {
				cccv = CCCV.CV;
			} else {
				cccv = CCCV.CC;
			}
			vcs.setCccv(cccv);
		} catch (Exception e) {
			vcs = null;
		}
		return vcs;
	}

	@Override
	public float getCurrentUpperLimit() {
		String str = comm.futComm("GOCP");
		if (str.indexOf("OK") > 0) {
			// Returns 0 when OK is absent or sits at index 0.
			return app.futFloat(str.substring(0, 3)) / ps.getCurrFormatDisplay();
		}
		return 0;
	}

	@Override
	public float getVoltageUpperLimit() {
		String str = comm.futComm("GOVP");
		if (str.indexOf("OK") > 0) {
			// The voltage limit uses the fixed scale 10, not the voltage display format, matching
			// setVoltageUpperLimit.
			return app.futFloat(str.substring(0, 3)) / 10;
		}
		return 0;
	}

	@Override
	public String setCurrent(float curr) {
		// Truncated and zero-padded to three digits: 0.75 A at scale 10 becomes 7, sent as
		// CURR007.
		return comm.futComm("CURR" + String.format("%03d", (int) (curr * ps.getCurrFormatDisplay())));
	}

	@Override
	public String setCurrentUpperLimit(float curr) {
		return comm.futComm("SOCP" + String.format("%03d", (int) (curr * ps.getCurrFormatDisplay())));
	}

	@Override
	public String setMemoryIndex(int index) {
		// The index is appended as given, with no padding or range check.
		return comm.futComm("RUNM" + index);
	}

	@Override
	public String setKeyBoard(boolean isLock) {
		if (isLock) {
			return comm.futComm("SESS");
		} else {
			return comm.futComm("ENDS");
		}
	}

	@Override
	public String setOutput(boolean isOn) {
		if (isOn) {
			// 0 turns the output on and 1 turns it off, mirroring the GOUT reading.
			return comm.futComm("SOUT0");
		} else {
			return comm.futComm("SOUT1");
		}
	}

	@Override
	public String setPresetMemory(float[][] freset) {
		String writeStr = "";
		// Voltage fields are multiplied by the voltage display format, unlike setVoltage and
		// setVoltageCurrentOutput, which use 10.
		writeStr += String.format("%03d", (int) (ps.getVoltFormatDisplay() * freset[0][0]));
		writeStr += String.format("%03d", (int) (freset[0][1] * ps.getCurrFormatDisplay()));
		writeStr += String.format("%03d", (int) (ps.getVoltFormatDisplay() * freset[1][0]));
		writeStr += String.format("%03d", (int) (freset[1][1] * ps.getCurrFormatDisplay()));
		writeStr += String.format("%03d", (int) (ps.getVoltFormatDisplay() * freset[2][0]));
		writeStr += String.format("%03d", (int) (freset[2][1] * ps.getCurrFormatDisplay()));

		return comm.futComm("PROM" + writeStr);
	}

	@Override
	public String setVoltage(float volt) {
		return comm.futComm("VOLT" + String.format("%03d", (int) (10 * volt)));
	}

	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean isOn) {
		// Field order is voltage, current, then 0 for on or 1 for off.
		String cmd = "SEVC" + String.format("%03d", (int) (10 * volt))
				+ String.format("%03d", (int) (curr * ps.getCurrFormatDisplay())) + (isOn ? "0" : "1");
		return comm.futComm(cmd);
	}

	@Override
	public String setVoltageUpperLimit(float volt) {
		return comm.futComm("SOVP" + String.format("%03d", (int) (10 * volt)));
	}

	@Override
	public PairVC getSetting(int index) {

		return null;
	}

	@Override
	public int getABCSelected() {

		return 0;
	}

	@Override
	public String setProgram() {

		return null;
	}

	@Override
	public String getProgram() {

		return null;
	}

}
