/*
 * Replacement of the maker's SOAP library (com.eltelor.soap): a small working stand-in for SOAP 1.1.
 */
package com.eltelor.soap.parser;

/**
 * Told by SoapServlet what it read of each SOAP message that it receives.
 */
public interface SoapMessageHandler {
	public void soapMessageStart(String soapMessage);
	public void namespace(String namespace);
	public void soapVersion(String soapVersion);
	public void soapBody(String soapBody);
	public void soapMessageEnd(String soapMessage);
}
