package com.beltato;

/**
 * Picks the branch in DigitKeyAdapter. STRING has no branch there, so every key passes.
 */
public enum EnmDataType {
	INTEGER, FLOAT, STRING, DATE;

}
