/*
 * Adds a CCCV tag to the pair. The tag stays null until setCccv is called, and toString then
 * prints null.
 */
package com.beltato;

public class PairVCS extends PairVC {
	
	private CCCV cccv;
	
	public CCCV getCccv() {
		return cccv;
	}
	public void setCccv(CCCV cccv) {
		this.cccv = cccv;
	}
	
	public String toString(){
		return "Volt:"+getVolt()+"\t Curr:"+getCurr()+"\t CCCV:"+cccv;
	}
}
