/*
 * Key filter for text fields that swaps any typed character not fitting the data type for the null
 * character, so the field inserts nothing. INTEGER lets through digits and backspace. FLOAT lets
 * through digits, one decimal mark and backspace, capping the digits after the mark. DATE lets
 * through digits, slash and backspace; STRING has no branch, so every key passes.
 */
package com.beltato;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class DigitKeyAdapter implements KeyListener {
	private EnmDataType dataType;
	/**
	 * Default cap on the number of digits allowed after a decimal mark.
	 */
	private int digitLength = 9;
	
	public DigitKeyAdapter(EnmDataType dataType) {
		super();
		this.dataType = dataType;
	}
	public DigitKeyAdapter(EnmDataType dataType, int digitLength) {
		super();
		this.dataType = dataType;
		this.digitLength = digitLength;
	}
	@Override
	public void keyTyped(KeyEvent e) {
		boolean isCancel;
		boolean isInvalidKey;
		String txt = ((JTextField)e.getSource()).getText();
		if (dataType==EnmDataType.INTEGER) {	
			isCancel = ((e.getKeyChar()<'0') || (e.getKeyChar()>'9'))
			&& (e.getKeyChar()!=KeyEvent.VK_BACK_SPACE);
			// Once the text starts with 0, every further key is dropped, so 05 cannot form and a 0
			// stays alone.
			if(isCancel || txt.startsWith("0")){
				e.setKeyChar('\0');
			}
		}else if(dataType==EnmDataType.FLOAT) {
			isCancel = false;
			// '.' or ',' is accepted only while the text has no '.' or ','.
			if(e.getKeyChar() == '.' || e.getKeyChar() == ','){
				isCancel = (txt.indexOf(".")>=0 || txt.indexOf(",")>=0);
				isCancel = isCancel || txt.length()==0;
				if(txt.indexOf(".")<0 && txt.indexOf(",")<0){
					if(txt.length()==0){
						isCancel = false;
					}
				}else{
					isCancel = true;
				} 
			}else{
				// After a lone 0, only a decimal mark may follow, so 0.5 can be typed but 05
				// cannot.
				isCancel = txt.equals("0");
			}
			// Counts the mark plus the digits after it. With digitLength 2, "1.2" gives 2 so the
			// key is allowed, while "1.23" gives 3 so further keys are dropped, leaving at most
			// two decimals.
			if(txt.indexOf(".")>=0 && txt.length()-txt.indexOf(".")>digitLength ){
				isCancel = true;
			}
			if(txt.indexOf(",")>=0 && txt.length()-txt.indexOf(",")>digitLength ){
				isCancel = true;
			}
			isInvalidKey = ((e.getKeyChar()<'0') || (e.getKeyChar()>'9'))
			&& e.getKeyChar()!=',' && e.getKeyChar()!='.'
			&& (e.getKeyChar()!=KeyEvent.VK_BACK_SPACE);
			
			if(isCancel){
				e.setKeyChar('\0');
			}else if(isInvalidKey){
				e.setKeyChar('\0'); 
			} 
		}else if(dataType==EnmDataType.DATE){
			boolean isDate=false;
			if((""+e.getKeyChar()).equals("/")){
				isDate=true;	
			}
			isInvalidKey = ((e.getKeyChar()<'0') || (e.getKeyChar()>'9')) 
			&& !isDate 
			&& (e.getKeyChar()!=KeyEvent.VK_BACK_SPACE);
			
			if(isInvalidKey){
				e.setKeyChar('\0'); 
			} 
		} 
	}
	@Override
	public void keyPressed(KeyEvent arg0) {
		
	}
	@Override
	public void keyReleased(KeyEvent arg0) {
		
	}
}
