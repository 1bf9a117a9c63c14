/*
 * Replacement of the maker's SOAP library (com.eltelor.soap): a small working stand-in for SOAP 1.1.
 */
package com.eltelor.soap;

/**
 * A SOAP 1.1 message: an envelope around the content of its body.
 */
public class SoapMessage {
	public static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private String fBodyContent;

	/**
	 * @param bodyContent - the XML inside soap:Body, without an XML declaration
	 */
	public SoapMessage(String bodyContent) {
		fBodyContent = bodyContent.replaceFirst("^\\s*<\\?xml[^>]*\\?>", "");
	}

	public boolean isFault() {
		return false;
	}

	public String getSoapBodyContent() {
		return fBodyContent;
	}

	/**
	 * @return the whole envelope
	 */
	public String toString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE_NS + "\"><soap:Body>"
				+ fBodyContent + "</soap:Body></soap:Envelope>";
	}
}
