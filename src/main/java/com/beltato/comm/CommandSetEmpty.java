/*
 * Implements every CommandIntf operation without any device traffic, and each method returns a
 * fixed default: null for objects and Strings, 0 for numbers and false for getOutputIsOn. Callers
 * therefore get no reply and must handle null from every method that returns an object.
 */
package com.beltato.comm;

import com.beltato.PairVC;
import com.beltato.PairVCS;

public class CommandSetEmpty implements CommandIntf {

	@Override
	public String getAll() {

		return null;
	}

	@Override
	public PairVC getMax() {

		return null;
	}

	@Override
	public String getModel() {

		return null;
	}

	/**
	 * Reports the output as off, whereas the HCS command sets report it as on when the GOUT reply
	 * cannot be read.
	 */
	@Override
	public boolean getOutputIsOn() {

		return false;
	}

	@Override
	public float[][] getPresetMemory() {

		return null;
	}

	@Override
	public PairVC getSetting() {

		return null;
	}

	@Override
	public PairVCS getVoltageAndCurrentAndStatus() {

		return null;
	}

	/**
	 * Both upper limits read as 0 here, the same value the HCS command sets return when a reply
	 * lacks OK.
	 */
	@Override
	public float getCurrentUpperLimit() {

		return 0;
	}

	@Override
	public float getVoltageUpperLimit() {

		return 0;
	}

	@Override
	public String setCurrent(float curr) {

		return null;
	}

	@Override
	public String setCurrentUpperLimit(float curr) {

		return null;
	}

	@Override
	public String setMemoryIndex(int index) {

		return null;
	}

	@Override
	public String setKeyBoard(boolean isLock) {

		return null;
	}

	@Override
	public String setOutput(boolean isOn) {

		return null;
	}

	@Override
	public String setPresetMemory(float[][] freset) {

		return null;
	}

	@Override
	public String setVoltage(float volt) {

		return null;
	}

	@Override
	public String setVoltageCurrentOutput(float volt, float curr, boolean isOn) {

		return null;
	}

	@Override
	public String setVoltageUpperLimit(float volt) {

		return null;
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
