/*
 * Implements CommandIntf by sending short four-letter commands through the shared Conn singleton's
 * futComm and parsing the fixed-width digit replies. Readings are divided by PowerSupply's display
 * scale factors. Set values are multiplied by its setting scale factors, truncated and zero-padded
 * to four digits. Voltage and current commands carry the ABC slot digit held in PowerSupply, so
 * setVoltageCurrentOutput selects slot 3 first on models other than 8080. Several interface
 * methods return null.
 */
package com.beltato.comm;

import com.beltato.APP;
import com.beltato.CCCV;
import com.beltato.PairVC;
import com.beltato.PairVCS;
import com.beltato.PanWaveFormGenerator;
import com.beltato.PowerSupply;

public class CommandSetSSP implements CommandIntf  {
	
	Conn comm = Conn.getInstance();
	APP app = APP.getInstance();
	PowerSupply ps = PowerSupply.getInstance();
		
	public String getAll() {
		
		return comm.futComm("GALL");
	}


	/**
	 * Only the first reply character is parsed as the slot digit; an empty reply yields 0, and a
	 * non-digit first character throws NumberFormatException.
	 */
	public int getABCSelected() {
		String readStr =  comm.futComm("GABC");
		if (readStr.length()>0) {
			return Integer.parseInt(readStr.substring(0, 1));
		}
		return 0;
	}

	/**
	 * Chooses fixed limits by model string and also records the matching maximum power in
	 * PowerSupply; an unmatched model returns a PairVC with its default values and leaves max
	 * power unchanged.
	 */
	public PairVC getMax() {
		PairVC vc = new PairVC();
		if (ps.getModel().equals("8160")) {
			vc.setVolt(42.7f);
			vc.setCurr(10.2f);
			ps.setMaxPower(160.0f);
		} else if (ps.getModel().equals("8162")) {
			vc.setVolt(84.7f);
			vc.setCurr(5.1f);
			ps.setMaxPower(160.0f);
		} else if (ps.getModel().equals("8320")) {
			vc.setVolt(42.7f);
			vc.setCurr(20.4f);
			ps.setMaxPower(320.0f);
		} else if (ps.getModel().equals("8322")) {
			vc.setVolt( 84.7f);
			vc.setCurr(10.2f);
			ps.setMaxPower(320.0f);
		}
		return vc;
	}
	
	public String getModel() {
		return comm.futComm("GMOD");
	}

	
	/**
	 * A reply starting with "1" means on; any exception, such as substring on an empty reply, is
	 * read as on.
	 */
	public boolean getOutputIsOn() {
		try {
			String str = comm.futComm("GOUT");
			return str.substring(0, 1).equals("1");
		} catch (Exception e) {
			return true;
		}
	}

	public float [][] getPresetMemory() {
		return null;
	}

	public PairVC getSetting() {
		
		PairVC vc = new PairVC();

		String str = comm.futComm("GETS");
		// indexOf("OK")>0 needs at least one character before OK. A reply such as "12340500OK"
		// gives volt 1234 and current 500, each divided by its display factor; otherwise the pair
		// keeps its defaults.
		if (str.indexOf("OK")>0) {
			vc.setVolt(Float.parseFloat(str.substring(0, 4)) / ps.getVoltFormatDisplay());
			vc.setCurr(Float.parseFloat(str.substring(4, 8)) / ps.getCurrFormatDisplay());
		}	
		return vc;
	}
	
	
	public PairVC getSetting(int abcSelectIndex) {
		
		PairVC vc = new PairVC();

		// The slot index is appended to the query, e.g. GETS2, and the reply is parsed as in
		// getSetting().
		String str = comm.futComm("GETS"+abcSelectIndex);
		if (str.indexOf("OK")>0) {
			vc.setVolt(Float.parseFloat(str.substring(0, 4)) / ps.getVoltFormatDisplay());
			vc.setCurr(Float.parseFloat(str.substring(4, 8)) / ps.getCurrFormatDisplay());
		}	
		return vc;
	}

	
	public PairVCS getVoltageAndCurrentAndStatus() {
		
		PairVCS vcs = new PairVCS();
		String str = comm.futComm("GETD");
		if (str.indexOf("OK")<0) {
			// retry once on an incomplete reply
			str = comm.futComm("GETD");
		}
		
		try {

			
			// The first four characters hold voltage and the next four hold current.
			vcs.setVolt(Float.parseFloat(str.substring(0, 4)) / ps.getVoltFormatDisplay());

			vcs.setCurr(Float.parseFloat(str.substring(4, 8)) / ps.getCurrFormatDisplay());
			CCCV cccv = null;
			// The ninth character is the status. "0" maps to CV; anything else is CC. Any short or
			// unparsable reply makes the whole result null.
			String strStatus = str.substring(8, 9);
			if (strStatus.equals("0")) {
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

	
	public float getCurrentUpperLimit() {
		String str = comm.futComm("GOCP");
		if (str.indexOf("OK")>0) {
			// The whole reply minus "OK" is parsed and divided by the current setting factor, not
			// by the display factor used for the voltage limit.
			return Float.parseFloat(str.replace("OK", "")) / ps.getCurrFormatSetting();
		} 
		return 0.0f;
	}



	public float getVoltageUpperLimit() {
		String str = comm.futComm("GOVP");
		if (str.indexOf("OK")>0) {
			return Float.parseFloat(str.substring(0, 4)) / ps.getVoltFormatDisplay();
		} 
		return 0.0f;

	}



	public String setCurrentUpperLimit(float val) {
		// Example: 2.5 with a setting factor of 100 becomes SOCP0250; the cast truncates toward
		// zero.
		return 	comm.futComm("SOCP"+String.format("%04d",(int)(val * ps.getCurrFormatSetting())));
	}



	public String setMemoryIndex(int index) {
		return null;
	}



	public String setKeyBoard(boolean lock) {
		return null;
	}



	public String setPresetMemory(float[][] arr) {
		return null;
	}

	
	public String setCurrent(float val) {
		return comm.futComm("CURR"+ ps.getABCSelected()+String.format("%04d",(int)(val * ps.getCurrFormatSetting())));
	}



	public String setVoltage(float val) {
		final String strV = "VOLT"+ ps.getABCSelected()+String.format("%04d",(int)(val * ps.getVoltFormatSetting()));
		
		// For model 8080 with slot 0 to 2, the value is also written into row 0, column slot+1, of
		// the waveform generator's ABC table before the command is sent.
		if (ps.getModel().equals("8080") && ps.getABCSelected()>=0 && ps.getABCSelected()<=2) {
			PanWaveFormGenerator.getInstance().tableABC.setValueAt(""+val, 0, ps.getABCSelected()+1);
		}
		return comm.futComm(strV);
	}



	public String setVoltageCurrentOutput(float volt, float curr, boolean output) {

		if (ps.getModel().equals("8080")) {
			String line = setVoltage(volt);
			line+=setCurrent(curr);
			line+=setOutput(output);
			// The three replies are concatenated, and a total length of at least 6 counts as
			// success; only then is the new setting stored in PowerSupply.
			if (line.length()>=6) {
				ps.setSetting(new PairVC(volt, curr));
				return "OK";
			} else {
				return "";
			}
		} else {
			// Selecting slot 3 on the device and in PowerSupply first makes setVoltage and
			// setCurrent embed digit 3.
			comm.futComm("SABC3");
			ps.setABCSelected(3);
			String line = setVoltage(volt);
			line+=setCurrent(curr);
			line+=setOutput(output);
			if (line.length()>=6) {
				ps.setSetting(new PairVC(volt, curr));
				return "OK";
			} else {
				return "";
			}
		}

	}



	public String setVoltageUpperLimit(float val) {
		return comm.futComm("SOVP"+String.format("%04d",(int)(val * ps.getVoltFormatSetting())));

	}

	public String setOutput(boolean outputOn) {
		
		if (outputOn) {
			
			return comm.futComm("SOUT1");
		} else {
			return comm.futComm("SOUT0");
		}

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
