/*
 * Carries a plain message or an array of cycle errors; the message constructor leaves the array
 * null.
 */
package com.eltelor.modularclassifier;

import com.eltelor.mc.types.CycleError;

public class CycleException extends Exception{
	
	CycleError[] fCE;
	
	public CycleException(String argMsg) {
		super(argMsg);
	}
	
	public CycleException(CycleError[] argErrors){
		super();
		fCE = argErrors;
	}
	
	public CycleError[] getArrayOfCycleErrors() {
		return fCE;
	}
	
	
}
