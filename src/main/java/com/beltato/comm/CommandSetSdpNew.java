/*
 * Implements CommandIntf with text queries such as VOLT?, CURR?, OUTP? and STAT:SYS? sent through
 * Conn.futComm. Replies with V/mV or A/mA unit suffixes are turned into volts and amps. Set
 * commands send the value with a unit and then query the device back, mapping a non-empty reply to
 * "OK". Upper limits come from PowerSupply's max pair rather than from the device. setProgram and
 * getProgram move 20 timed-program steps between the device and PanInternalTimedProgram's table,
 * one PROG:LEV level per row.
 */
package com.beltato.comm;

import com.beltato.APP;
import com.beltato.CCCV;
import com.beltato.PairVC;
import com.beltato.PairVCS;
import com.beltato.PanInternalTimedProgram;
import com.beltato.PowerSupply;

import javax.swing.JTable;

public class CommandSetSdpNew implements CommandIntf  {
	
	Conn comm = Conn.getInstance();
	APP app = APP.getInstance();
	PowerSupply ps = PowerSupply.getInstance();
	PanInternalTimedProgram panITP = PanInternalTimedProgram.getInstance();
		

	public String getAll() {
		return comm.futComm("*IDN?");

	}


	public PairVC getMax() { 
		
		// An unknown model returns null rather than a zeroed pair.
		PairVC vc = null;
		if (ps.getModel().equals("SDP-3618")){
			vc = new PairVC(18.0f,21.5f);
		} else if (ps.getModel().equals("SDP-3636")){
			vc = new PairVC(36.0f,11.5f);
		}  else if (ps.getModel().equals("SDP-3660")){
			vc = new PairVC(60.0f,6.5f);
		} 
		return vc;
	}


	public String getModel() { 
		return null;
	}
	

	
	
	public boolean getOutputIsOn() { 
		try {
			String str = comm.futComm("OUTP?");
			// Only an exact "1" reply counts as on; an exception during the query counts as on.
			return str.equals("1");
		} catch (Exception e) {
			return true;
		}
	}
	

	public float [][] getPresetMemory() {
		// The reply must be longer than 18 characters and contain OK after its start. It then
		// holds three presets, each a three-digit voltage field passed to futFloat with 10 and a
		// three-digit current field passed with the current display factor.
		float[][] arr = new float [3][2];
		String str = comm.futComm("GETM");
		if (str.length()<=18) {
			return null;
		}
		if (str.indexOf("OK")>0) {
			arr[0][0]= app.futFloat(str.substring(0, 3), 10);
			arr[0][1]= app.futFloat(str.substring(3, 6), ps.getCurrFormatDisplay());
			arr[1][0]= app.futFloat(str.substring(6, 9), 10);
			arr[1][1]= app.futFloat(str.substring(9, 12), ps.getCurrFormatDisplay());
			arr[2][0]= app.futFloat(str.substring(12, 15), 10);
			arr[2][1]= app.futFloat(str.substring(15, 18), ps.getCurrFormatDisplay());
			
			
			
		} else {
			arr=null;
		}
			return arr;

	}
	
	public PairVC getSetting() {
		float v = 0.0f;
		float c = 0.0f;
		String strV = comm.futComm("VOLT?");
		// mV is tested before V because a millivolt reply also ends in V; "1500mV" gives 1.5.
		// Current uses the same order for mA and A.
		if (strV.endsWith("mV")) {
			v = Float.parseFloat(strV.replace("mV", ""))/1000;
		} else if (strV.endsWith("V")) {
			v = Float.parseFloat(strV.replace("V", ""));
		}
		
		String strC = comm.futComm("CURR?");
		if (strC.endsWith("mA")) {
			c = Float.parseFloat(strC.replace("mA", ""))/1000;
		} else if (strC.endsWith("A")) {
			c = Float.parseFloat(strC.replace("A", ""));
		}
			
		return new PairVC(v, c);
	}

	
	// Empty replies to the status query in a row; after the third the reading is null.
	private int intErr = 0;

	public PairVCS getVoltageAndCurrentAndStatus() {
		
		PairVCS vcs = new PairVCS();
		
		float v = 0.0f;
		float c = 0.0f;
		CCCV cccv = CCCV.CV;
		
		
		String str = comm.futComm("STAT:SYS?");
		if (str!=null && str.length()>0) {
			String [] arr= str.split(",");
			// A reply without exactly three comma-separated fields leaves the reading at 0 V, 0 A
			// and CV, but it still resets intErr.
			if (arr.length == 3) {
				
				if (arr[0].endsWith("mV")) {
					v = Float.parseFloat(arr[0].replace("mV", ""))/1000;
				} else {
					v = Float.parseFloat(arr[0].replace("V", ""));
				}
				
				if (arr[1].endsWith("mA")) {
					c = Float.parseFloat(arr[1].replace("mA", ""))/1000;
				} else {
					c = Float.parseFloat(arr[1].replace("A", ""));
				}
				
				// status word: bit 2 set is CV, else CC; bit 0 is the output state
				int sysInfo = Integer.parseInt(arr[2]);
				cccv = (sysInfo & 4) != 0?CCCV.CV:CCCV.CC;
			
				// A 0 in bit 0 is taken as output on. ps is updated only when its state differs.
				if ((sysInfo & 1) == 0) {
					if (!ps.getOutput()) {
						ps.setOutput(true);
					}
				} else {
					if (ps.getOutput()) {
						ps.setOutput(false);
					}
				}
			
			}
			intErr = 0;
		} else {
			// Trace: the first two empty replies return a zeroed CV reading with intErr at 1, then
			// 2; the third and every later one returns null until a non-empty reply resets intErr.
			if (intErr>1) {
				return null;
			}
			intErr++;
		}
		
		vcs.setVolt(v);
		vcs.setCurr(c);
		vcs.setCccv(cccv);
		
		return vcs;
	}
	/**
	 * Both limits read PowerSupply's stored maximum and send nothing to the device.
	 */
	public float getCurrentUpperLimit() {
		return ps.getMax().getCurr();
	}

	public float getVoltageUpperLimit() {
		return ps.getMax().getVolt();
	}
	



	public String setCurrent(float val) {
		// The float is sent as Java prints it, e.g. "CURR 1.5A".
		return 	comm.futComm("CURR "+val+"A");
	}


	public String setCurrentUpperLimit(float val) {
		// The value is scaled by the current display factor and padded to three digits.
		return 	comm.futComm("SOCP"+String.format("%03d",(int)(val * ps.getCurrFormatDisplay())));
	}


	public String setMemoryIndex(int index) {
		return comm.futComm("RUNM"+index);		
	}


	public String setKeyBoard(boolean lock) {
		// Unlocking sends SYST:REM, and locking sends SYST:LOC.
		if (!lock) {
			return comm.futComm("SYST:REM");
		} else {
			return comm.futComm("SYST:LOC");
		}
	}


	/**
	 * Inverse of getPresetMemory: voltage times 10 and current times the display factor, each
	 * truncated and padded to three digits, giving 18 digits after PROM; arr must be at least 3 by
	 * 2.
	 */
	public String setPresetMemory(float[][] arr) {
		String writeStr ="";
		writeStr+=String.format("%03d",(int)(arr[0][0]*10));
		writeStr+=String.format("%03d",(int)(arr[0][1]*ps.getCurrFormatDisplay()));
		writeStr+=String.format("%03d",(int)(arr[1][0]*10));
		writeStr+=String.format("%03d",(int)(arr[1][1]*ps.getCurrFormatDisplay()));
		writeStr+=String.format("%03d",(int)(arr[2][0]*10));
		writeStr+=String.format("%03d",(int)(arr[2][1]*ps.getCurrFormatDisplay()));

		return comm.futComm("PROM"+writeStr);	
	}

	
	public String setVoltage(float val) {
		final String strV = "VOLT "+val+"V";	
		// The VOLT? reply is returned as confirmation instead of the set reply.
		comm.futComm(strV);
		return comm.futComm("VOLT?");

	}


	public String setVoltageCurrentOutput(float volt, float curr, boolean output) {
		// The individual replies are ignored, and success depends only on a non-empty OUTP? reply.
		setVoltage(volt);
		setCurrent(curr);
		setOutput(output);
		String str = comm.futComm("OUTP?"); 
		return str.length()>0?"OK":"";	
	}

	public String setVoltageUpperLimit(float val) {
			return comm.futComm("SOVP"+String.format("%03d",(int)(val * 10)));
	}

	public String setOutput(boolean outputOn) {
		
		if (outputOn) {
			comm.futComm("OUTP ON");
		} else {
			comm.futComm("OUTP OFF");
		}
		String str = comm.futComm("OUTP?"); 
		return str.length()>0?"OK":"";	

	}

	@Override
	public PairVC getSetting(int abcSelectIndex) {
		String strSetV = comm.futComm("VOLT?");		
		// The reply is in millivolts or volts, as getSetting() reads it. The index argument is not
		// used.
		float setV = strSetV.equals("")?0.0f:strSetV.endsWith("mV")?Float.parseFloat(strSetV.replace("mV", ""))/1000:Float.parseFloat(strSetV.replace("V", ""));
		
		String strI = comm.futComm("CURR?");	
		float setC = strI.equals("")?0.0f:strI.endsWith("mA")?Float.parseFloat(strI.replace("mA", ""))/1000:Float.parseFloat(strI.replace("A", ""));
		return new PairVC(setV, setC);
	}


	@Override
	public int getABCSelected() {
		return 0;
	}


	@Override
	public String setProgram() {

		// Program mode is switched on before any level is written. The 50 ms pauses space out the
		// commands to each level.
		comm.futComm("PROG ON"); 
    	
    	for(int row = 0 ; row < 20 ; row++) { 
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			
    		comm.futComm("PROG:LEV P"+(row+1));
    		
    		String volt = panITP.table.getValueAt(row, 1).toString();
			String curr = panITP.table.getValueAt(row, 2).toString();
			
			// time column is h:mm:ss, sent to the device in seconds
			String time = panITP.table.getValueAt(row, 3).toString();
			String [] Arr = time.split(":");
			String timeSecond;
			if (Arr.length==3) {
				// Example: "0:01:30" gives 90 seconds. A time without exactly three parts defaults
				// to 5 seconds, and a non-numeric part throws NumberFormatException.
				timeSecond=Integer.parseInt(Arr[0])*3600+
						Integer.parseInt(Arr[1])*60+
								Integer.parseInt(Arr[2])+"";
			} else {
				timeSecond = "5";
			}

			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
			comm.futComm("PROG:STEP "+volt+"V,"+curr+"A,"+timeSecond+"S");
    	} 
    	
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
		}
    	
    	// Saves the steps and waits 800 ms before leaving program mode; the method returns "OK"
    	// whatever the replies.
    	comm.futComm("PROG:SAV");    	
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
		}
		comm.futComm("PROG OFF");
    	return "OK";
	}


	@Override
	public String getProgram() {
		
		// Each PROG:STEP? reply is parsed as millivolts, milliamps and seconds, and rows with
		// other shapes are left unchanged. The result is OK only when all 20 rows parse.
		JTable table = PanInternalTimedProgram.getInstance().table;
		int intOK = 0;
    	for(int row = 0 ; row < 20 ; row++) { 
    		
    		comm.futComm("PROG:LEV P"+(row+1));
    		
    		String line = comm.futComm("PROG:STEP?");
    		String [] arr = line.split(",");

    		if (arr.length == 3) {
    			intOK++;
    			float v = Float.parseFloat(arr[0])/1000;
    			float c = Float.parseFloat(arr[1])/1000;
    			int s1 = Integer.parseInt(arr[2]);
    			// Example: 3725 seconds gives h=1, mm=2 and ss=5, shown as "1:02:05".
    			int h = s1/3600;
    			int mm = (s1-h*3600)/60;
    			int ss = s1-h*3600-mm*60;
    			
    			table.setValueAt(v, row, 1);
    			table.setValueAt(c, row, 2);
    			table.setValueAt(h+":"+String.format("%02d", mm)+":"+String.format("%02d", ss), row, 3);
    		}
		}
    	table.repaint();
    	return intOK==20?"OK":"";
	}
}
