/*
 * Replacement of the maker's SOAP library (com.eltelor.soap): a small working stand-in for SOAP 1.1,
 * on the JDK's XML parser and HTTP client.
 */
package com.eltelor.soap;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * Builds, parses and sends SOAP messages.
 */
public class SoapMessageFactory {

	public static SoapMessage createSoapMessageWithBodyContent(String body, String version) {
		if (!"1.1".equals(version)) {
			throw new IllegalArgumentException("Only SOAP 1.1 is supported, not " + version);
		}
		return new SoapMessage(body);
	}

	/**
	 * POSTs the message to the url.
	 * @return the answer, a SoapFaultMessage for a fault
	 */
	public static SoapMessage sendSoapMessage(String url, SoapMessage message) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		con.setRequestProperty("SOAPAction", "\"\"");
		try (OutputStream out = con.getOutputStream()) {
			out.write(message.toString().getBytes(StandardCharsets.UTF_8));
		}
		InputStream in = con.getResponseCode() < 400 ? con.getInputStream() : con.getErrorStream();
		if (in == null) {
			throw new Exception("HTTP " + con.getResponseCode() + " from " + url);
		}
		try (InputStream body = in) {
			return parseSoapMessage(new String(body.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/**
	 * Parses a SOAP 1.1 envelope.
	 * @return the message, a SoapFaultMessage for a fault
	 */
	public static SoapMessage parseSoapMessage(String envelope) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element root = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(envelope.getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		if (!SoapMessage.ENVELOPE_NS.equals(root.getNamespaceURI()) || !"Envelope".equals(root.getLocalName())) {
			throw new Exception("Not a SOAP 1.1 envelope: " + root.getNodeName());
		}
		Element body = (Element) root.getElementsByTagNameNS(SoapMessage.ENVELOPE_NS, "Body").item(0);
		if (body == null) {
			throw new Exception("SOAP envelope without a body");
		}
		Node content = body.getFirstChild();
		while (content != null && content.getNodeType() != Node.ELEMENT_NODE) {
			content = content.getNextSibling();
		}
		if (content == null) {
			return new SoapMessage("");
		}
		if (SoapMessage.ENVELOPE_NS.equals(content.getNamespaceURI()) && "Fault".equals(content.getLocalName())) {
			Node reason = ((Element) content).getElementsByTagName("faultstring").item(0);
			return new SoapFaultMessage("Server", reason == null ? "" : reason.getTextContent());
		}
		DOMImplementationLS ls = (DOMImplementationLS) DOMImplementationRegistry.newInstance().getDOMImplementation("LS");
		LSSerializer serializer = ls.createLSSerializer();
		serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
		return new SoapMessage(serializer.writeToString(content));
	}
}
