package com.eltelor.modularclassifier;

import com.eltelor.mc.types.UnexpectedError;

/**
 * An exception class used by the Modular Classifier to indicate an unexpected error that has occured.
 *
 */
public class UnExpectedException extends Exception {
	/**
	 * This is null when the exception is built from a plain message. Only the UnexpectedError
	 * constructor sets it.
	 */
	UnexpectedError fUE;
	/**
	 * constructor
	 * @param msg
	 */
	public UnExpectedException(String msg) {
		super (msg);
	}
	/**
	 * constructor
	 * @param ue
	 */
	public UnExpectedException (UnexpectedError ue) {
		// ue must be non-null, because its message is read here before it is stored.
		super (ue.getMessage());
		fUE = ue;
	}
	
	/**
	 * gets the UnexpectedError object that caused this exception.
	 * @return UnexpectedError
	 */
	public UnexpectedError getUnexpectedError () {
		return fUE;
	}
}
