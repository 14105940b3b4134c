/*
 * Holds application-wide state as one shared object: flags marking which command or mode is under
 * way, the last voltage/current setting, print page size, display colours and two number
 * formatters. Callers reach it through getInstance, which builds it once under a class lock.
 * Changes to factory mode are broadcast to ModeEventListener objects registered with
 * addMyEventListener. Text-to-float helpers return 0 instead of throwing when the text cannot be
 * read.
 */
package com.beltato;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Vector;

public class APP { 
	
	public String name = "PSCS";   
	
	public boolean oldOutput;
	PairVC oldSettingVC;
	int PrintPageHeight, PrintPageWidth;
	boolean runCmdSetVCO; 
	public boolean runCmdSetVC_old; //for old type
	boolean runCmdUWL;  
	boolean isFirstRun = true; 
	boolean isSaveFuncABC = false, isSaveProgram = false, isSaveProgramToPS = false, isSetRangeChannel = false;
	public boolean isReadProgram;
	boolean isSaveTimeABC = false, isSetABC_Select = false;
	boolean isRunABC = false, isRunABCing = false, isRunETP;
	public boolean isRunITP;
	public boolean isCalibration = false;
	boolean runCmdSetM = false, runCmdReadM = false;
	boolean runNewPort = false;
	boolean runSetOutput = false;
	boolean ConnectOK = false; 
	public boolean isRunerAutoAccess = true; 
	boolean isZooming = false;
	boolean isOverOutput = false;
	
	private String Description;
	private String strFocus = ""; 
	private int Sampling=3;  
	public int getSampling() {
		return Sampling;
	} 
  
	public String getFocus() {
		return strFocus;
	}
 

	public void setFocus(String focus) {
		strFocus = focus;
	} 
	public void setDescription(String description) {
		Description = description;
	}


	public String getDescription() {
		return Description;
	}
	
	public String comma = ",";
	
	private boolean factoryMode = false;
	private boolean isUpdateFirmwareMode = false;
	
	/**
	 * Listeners are called in the order they were added. A listener added twice is called twice,
	 * and deleteMyEventListener removes only its first entry.
	 */
	private Vector<ModeEventListener> list = new Vector<ModeEventListener>();
    public void addMyEventListener(ModeEventListener mel) {
    	list.add(mel);
    }
    public void deleteMyEventListener(ModeEventListener mel) {
    	list.remove(mel);
    }
    
    Color colorVolt = new Color(0,128,255);
	Color colorCurr = new Color(220,0,0);
	Color colorPower = new Color(0,160,40);  
	NumberFormat numberFormat = NumberFormat.getInstance(); 
	NumberFormat numberFormat1 = NumberFormat.getInstance(); 
	
	public int cptsHeight = 24;    
	public final int rebootTimeMS = 13000;
	
	private static APP instance = null;
	/**
	 * The outer test skips the lock once the object exists. The inner test stops a thread that was
	 * waiting on the lock from building a second object.
	 */
	public static APP getInstance(){
		if(instance ==null){
			synchronized(APP.class){
				if(instance==null){
					instance = new APP();
				}
			}
		}
		return instance;
	} 
	private APP(){
		// numberFormat shows at most two fraction digits and needs none, so 3.0 prints as 3 and
		// 3.456 as 3.46. numberFormat1 keeps at least one, so 3.0 prints as 3.0.
		numberFormat.setMaximumFractionDigits(2); 
		numberFormat.setMinimumFractionDigits(0);  
		numberFormat1.setMaximumFractionDigits(2); 
		numberFormat1.setMinimumFractionDigits(1);  
	}
	
	/**
	 * Stores the rate and then rewrites the status-bar label, so FrmPSCS.cpts and FrmPSCS.lang
	 * must already exist when this is called.
	 */
	public void setSampling(int sampling) {
		Sampling= sampling; 
		FrmPSCS.cpts.labStbSampl.setText(" " + FrmPSCS.lang.getString("Lang_Sampling") + ": " + sampling + "S "); 
	}
	
	/**
	 * Reads the text as a whole number. Anything else, such as 1.5, an empty string or null, gives
	 * 0.
	 */
	public float futFloat(String str){ 
		float f = 0;
		try{ 
			f = Integer.parseInt(str);    
		}catch (NumberFormatException e) { 
		} 
		return f;
	} 

	/**
	 * Divides the whole number by format in float arithmetic, so "1234" with 100 gives 12.34.
	 * Unreadable text gives 0, and a format of 0 gives infinity or NaN rather than an exception.
	 */
	public float futFloat(String str, int format){
		float f = 0;
		try{ 
			f = (float) Integer.parseInt(str) / format;
		}catch (NumberFormatException e) { 
		} 
		return f;
	}
	
	/**
	 * Commas become dots before func.getFloat sees the text, so "2,5" is read as "2.5". Null or a
	 * NumberFormatException gives 0.
	 */
	public float parseFloat(String strFloat){
		if(strFloat==null){
			return 0;
		} try{
			return func.getFloat(strFloat.replace(",", "."));
		}catch(NumberFormatException e){ 
			return 0;
		} 
	}
	
	/**
	 * @return the factoryMode
	 */
	public boolean isFactoryMode() {
		return factoryMode;
	}

	/**
	 * @param factoryMode the factoryMode to set
	 */
	public void setFactoryMode(boolean factoryMode) {
		// XOR is true only when the new value differs, so setting the same mode again sends no
		// event.
		boolean change = this.factoryMode ^ factoryMode;  
		this.factoryMode = factoryMode;
		if(change){
			notifyMyEvent(new ModeEvent(this, this.factoryMode));
		}
	}  
	/**
	 * Runs each listener on the caller's thread in turn. An exception from one listener stops the
	 * ones after it.
	 */
	public void notifyMyEvent(ModeEvent mel) {
		Iterator<ModeEventListener> iter = list.iterator();
		while (iter.hasNext()) {
			ModeEventListener temp = iter.next();
			temp.handleEvent(mel);
		}
	}

	/**
	 * @return the isUpdateFirmwareMode
	 */
	public boolean isUpdateFirmwareMode() {
		return isUpdateFirmwareMode;
	}

	/**
	 * @param isUpdateFirmwareMode the isUpdateFirmwareMode to set
	 */
	public void setUpdateFirmwareMode( boolean isUpdateFirmwareMode ) {
		this.isUpdateFirmwareMode = isUpdateFirmwareMode;
	} 
}
