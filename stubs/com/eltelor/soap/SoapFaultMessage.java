/*
 * Replacement of the maker's SOAP library (com.eltelor.soap): a small working stand-in for SOAP 1.1.
 */
package com.eltelor.soap;

/**
 * A SOAP 1.1 fault: its code (Client or Server) and its reason.
 */
public class SoapFaultMessage extends SoapMessage {
	private String fReason;

	public SoapFaultMessage(String code, String reason) {
		super("<soap:Fault xmlns:soap=\"" + ENVELOPE_NS + "\"><faultcode>soap:" + code + "</faultcode><faultstring>"
				+ escape(reason) + "</faultstring></soap:Fault>");
		fReason = reason;
	}

	public boolean isFault() {
		return true;
	}

	public String getReason() {
		return fReason;
	}

	private static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
