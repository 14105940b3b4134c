/*
 * Mutable voltage and current pair, both 0 when built without arguments. toString gives a
 * tab-separated line such as "Volt:5.0", a tab, then " Curr:1.5".
 */
package com.beltato;

public class PairVC {   //only voltage and current infomation
	
	private float volt = 0;
	private float curr = 0;
	
	public PairVC() {
		super();
	}
	
	public PairVC(float v, float c) {
		super();
		volt = v;
		curr = c;
	} 
	
	public float getCurr() {
		return curr;
	}
	public void setCurr(float curr) {
		this.curr = curr;
	}
	public float getVolt() {
		return volt;
	}
	public void setVolt(float volt) {
		this.volt = volt;
	}
	
	public String toString(){
		return "Volt:"+volt+"\t Curr:"+curr;
	}
	
}
