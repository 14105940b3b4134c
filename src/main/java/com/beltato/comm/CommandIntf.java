/*
 * Declares the operations of a device command set: getters read settings, limits, preset memory,
 * live readings and output state, and each setter returns a String reply. Implementations either
 * exchange text commands through the Conn singleton or return fixed defaults.
 */
package com.beltato.comm;

import com.beltato.PairVC;
import com.beltato.PairVCS;

public interface CommandIntf {

	PairVC getSetting();

	PairVC getSetting(int index);

	PairVC getMax();

	String getModel();

	float getCurrentUpperLimit();

	float getVoltageUpperLimit();

	int getABCSelected();

	String getAll();

	boolean getOutputIsOn();

	float[][] getPresetMemory();

	PairVCS getVoltageAndCurrentAndStatus();

	String setCurrent(float curr);

	String setCurrentUpperLimit(float curr);

	String setMemoryIndex(int index);

	String setKeyBoard(boolean isLock);

	String setOutput(boolean isOn);

	String setPresetMemory(float[][] freset);

	String setVoltage(float volt);

	String setVoltageCurrentOutput(float volt, float curr, boolean isOn);

	String setVoltageUpperLimit(float volt);
	
	String getProgram();
	String setProgram();

}
