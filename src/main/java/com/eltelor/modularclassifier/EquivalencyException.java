/*
 * Carries a message or an array of equivalence errors; the message constructor leaves the array
 * null.
 */
package com.eltelor.modularclassifier;

import com.eltelor.mc.types.EqError;

public class EquivalencyException extends Exception{
	EqError[] fEQErrors;
	
	public EquivalencyException(String msg) {
		super(msg);
	}
	
	public EquivalencyException(EqError[] argEQErrors){
		super();
		fEQErrors = argEQErrors;
	}
	
	public EqError[] getListOfEqErrors() {
		return fEQErrors;
	}
	
}
