/*
 * Replacement of the maker's SOAP library (com.eltelor.soap): a small working stand-in for SOAP 1.1.
 */
package com.eltelor.soap.servlet;

/**
 * An error that is the client's fault: SoapServlet answers it with a Client fault.
 */
public class ClientException extends Exception {
	public ClientException(String message) {
		super(message);
	}
}
