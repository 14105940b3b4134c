/*
 * Two-valued tag, CC or CV, stored with a voltage and current pair in PairVCS.
 */
package com.beltato;

public enum CCCV {
	CC, CV;

}
