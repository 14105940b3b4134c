/*
 * Implements the device command set on top of Conn, using short ASCII commands whose replies hold
 * fixed-width digit fields followed by "OK". Each getter sends a query through futComm, checks for
 * "OK" and cuts the reply at fixed offsets. Voltage digits are divided by 10 and current digits by
 * the PowerSupply format divisors. Each setter scales a float back to a zero-padded integer and
 * appends it to the command. Some setters update the shared PowerSupply state only when the reply
 * confirms success.
 */
package com.beltato.comm;

import com.beltato.APP;
import com.beltato.CCCV;
import com.beltato.PairVC;
import com.beltato.PairVCS;
import com.beltato.PowerSupply;

public class CommandSetSdpOld implements CommandIntf {

	/**
	 * Shared singletons: the link that carries every command, the parsing helper, and the cached
	 * device state and its number formats.
	 */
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
		String readStr = comm.futComm("GMAX00");
		// Requiring "OK" at index 6 or later ensures that both three-digit fields exist. For
		// example, "200100OK" gives 20.0 V and 100 divided by the current display divisor.
		if (readStr.indexOf("OK") >= 6) {
			vc.setVolt(Float.parseFloat(readStr.substring(0, 3)) / 10f);
			vc.setCurr(Float.parseFloat(readStr.substring(3, 6)) / ps.getCurrFormatDisplay());
		}
		return vc;
	}

	@Override
	public String getModel() {
		return null;
	}

	@Override
	public boolean getOutputIsOn() {
		String line = comm.futComm("GPAL00");
		// The output flag is the single character at index 66. Any reply of 67 characters or fewer
		// reads as off.
		if (line.length() > 67) {
			return line.substring(66, 67).equals("1");
		} else
			return false;
	}

	@Override
	public float[][] getPresetMemory() {
		float[][] arr = new float[9][2];
		String readStr = comm.futComm("GETM00");
		System.out.println(readStr);
		// Nine presets of six digits fill indices 0 to 53, and each preset gives a voltage (digits
		// over 10) and a current (digits over the display divisor). A short reply, or one without
		// "OK", returns null rather than a partial array.
		if (readStr.length() > 54) {
			if (readStr.indexOf("OK") > 0) {
				arr[0][0] = app.futFloat(readStr.substring(0, 3), 10);
				arr[0][1] = app.futFloat(readStr.substring(3, 6), ps.getCurrFormatDisplay());
				arr[1][0] = app.futFloat(readStr.substring(6, 9), 10);
				arr[1][1] = app.futFloat(readStr.substring(9, 12), ps.getCurrFormatDisplay());
				arr[2][0] = app.futFloat(readStr.substring(12, 15), 10);
				arr[2][1] = app.futFloat(readStr.substring(15, 18), ps.getCurrFormatDisplay());
				arr[3][0] = app.futFloat(readStr.substring(18, 21), 10);
				arr[3][1] = app.futFloat(readStr.substring(21, 24), ps.getCurrFormatDisplay());
				arr[4][0] = app.futFloat(readStr.substring(24, 27), 10);
				arr[4][1] = app.futFloat(readStr.substring(27, 30), ps.getCurrFormatDisplay());
				arr[5][0] = app.futFloat(readStr.substring(30, 33), 10);
				arr[5][1] = app.futFloat(readStr.substring(33, 36), ps.getCurrFormatDisplay());
				arr[6][0] = app.futFloat(readStr.substring(36, 39), 10);
				arr[6][1] = app.futFloat(readStr.substring(39, 42), ps.getCurrFormatDisplay());
				arr[7][0] = app.futFloat(readStr.substring(42, 45), 10);
				arr[7][1] = app.futFloat(readStr.substring(45, 48), ps.getCurrFormatDisplay());
				arr[8][0] = app.futFloat(readStr.substring(48, 51), 10);
				arr[8][1] = app.futFloat(readStr.substring(51, 54), ps.getCurrFormatDisplay());
				return arr;
			} else {
				return null;
			}
		} else {
			return null;
		}

	}

	@Override
	public PairVC getSetting() {
		PairVC vc = new PairVC();
		String readStr = comm.futComm("GETS00");
		if (readStr.indexOf("OK") > 0) {
			// The setting values use the setting divisors, which are separate from the display
			// divisors used by the other readings.
			vc.setVolt(Float.parseFloat(readStr.substring(0, 3)) / ps.getVoltFormatSetting());
			vc.setCurr(Float.parseFloat(readStr.substring(3, 6)) / ps.getCurrFormatSetting());
		}
		return vc;
	}

	@Override
	public PairVCS getVoltageAndCurrentAndStatus() {
		PairVCS vcs = new PairVCS();
		String readStr = comm.futComm("GETD00");
		// A reply without "OK" is queried once more, and the second reply is parsed whatever it
		// holds.
		if (readStr.indexOf("OK") < 0)
			readStr = comm.futComm("GETD00");
		try {
			vcs.setVolt(Float.parseFloat(readStr.substring(0, 3)) / 10f);
			// The current field is three digits (indices 4 to 7) when the display divisor is 10,
			// and four digits (4 to 8) otherwise. The status digit sits at index 8.
			if (ps.getCurrFormatDisplay() == 10)
				vcs.setCurr(Float.parseFloat(readStr.substring(4, 7)) / ps.getCurrFormatDisplay());
			else
				vcs.setCurr(Float.parseFloat(readStr.substring(4, 8)) / ps.getCurrFormatDisplay());
			CCCV cccv = null;
			// A status digit of "0" marks CV. Any other value marks CC.
			if (readStr.substring(8, 9).equals("0"))
				cccv = CCCV.CV;
			else
				cccv = CCCV.CC;
			vcs.setCccv(cccv);
		} catch (Exception e) {
			// Any short or non-numeric reply makes the whole reading null, so callers never get
			// half-filled values.
			vcs = null;
		}
		return vcs;
	}

	@Override
	public float getCurrentUpperLimit() {
		return ps.getMax().getCurr();
	}

	@Override
	public float getVoltageUpperLimit() {
		String str = comm.futComm("GOVP00");
		if (str.indexOf("OK") > 0)
			return (Float.parseFloat(comm.futComm("GOVP00").substring(0, 3)) / 10);
		else
			return 0f;
	}

	@Override
	public String setCurrent(float val) {
		// The value is truncated, not rounded: with a divisor of 100, 1.239 becomes 123 and is
		// sent as "CURR00123". Values of 1000 or more produce four digits.
		return comm.futComm("CURR00" + String.format("%03d", (int) (val * ps.getCurrFormatDisplay())));
	}

	@Override
	public String setCurrentUpperLimit(float val) {
		return comm.futComm("SOCP00" + String.format("%03d", (int) (val * ps.getCurrFormatDisplay())));
	}

	@Override
	public String setMemoryIndex(int index) {
		return comm.futComm("RUNM00" + index);
	}

	@Override
	public String setKeyBoard(boolean lock) {
		if (lock)
			return comm.futComm("SESS00");
		else
			return comm.futComm("ENDS00");
	}

	@Override
	public String setOutput(boolean outputOn) {
		// The trailing digit is inverted: 0 switches the output on and 1 switches it off. The
		// cached state changes only on an exact "OK" reply.
		String line = comm.futComm(outputOn ? "SOUT000" : "SOUT001");
		if (line.equals("OK"))
			ps.setOutput(outputOn);
		return line;
	}

	@Override
	public String setPresetMemory(float[][] arr) {
		String writeStr = "";
		// Packs presets 0 to 2 as voltage/current pairs, using the same scaling that the GETM00
		// reply uses.
		writeStr += String.format("%03d", (int) (arr[0][0] * 10));
		writeStr += String.format("%03d", (int) (arr[0][1] * ps.getCurrFormatDisplay()));
		writeStr += String.format("%03d", (int) (arr[1][0] * 10));
		writeStr += String.format("%03d", (int) (arr[1][1] * ps.getCurrFormatDisplay()));
		writeStr += String.format("%03d", (int) (arr[2][0] * 10));
		writeStr += String.format("%03d", (int) (arr[2][1] * ps.getCurrFormatDisplay()));
		return comm.futComm("PROM00" + writeStr);
	}

	@Override
	public String setVoltage(float val) {
		return comm.futComm("VOLT00" + String.format("%03d", (int) (val * 10)));

	}

	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
		String line = setVoltage(volt);
		try {
			// A 50 ms gap separates consecutive commands; an interrupt only shortens it.
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
		line += setCurrent(curr);
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
		}
		// A length of 4 means both replies were two characters long, as with "OK" twice; only then
		// is the new setting cached. The output reply is appended afterwards and returned with the
		// rest.
		if (line.length() == 4)
			ps.setSetting(new PairVC(volt, curr));
		line += setOutput(output);
		return line;
	}

	@Override
	public String setVoltageUpperLimit(float val) {
		return comm.futComm("SOVP00" + String.format("%03d", (int) (val * 10)));
	}

	@Override
	public PairVC getSetting(int abcSelectIndex) {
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
