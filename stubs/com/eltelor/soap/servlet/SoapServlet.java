/*
 * Replacement of the maker's SOAP library (com.eltelor.soap): a small working stand-in for SOAP 1.1.
 */
package com.eltelor.soap.servlet;

import com.eltelor.soap.SoapFaultMessage;
import com.eltelor.soap.SoapMessage;
import com.eltelor.soap.SoapMessageFactory;
import com.eltelor.soap.parser.SoapMessageHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A SOAP 1.1 web service: each POSTed envelope's body content is handed to processSoapContents,
 * and the result is sent back in an envelope, or a fault with the exception's message.
 */
public abstract class SoapServlet extends HttpServlet {

	public abstract SoapMessageHandler getSoapMessageHandler() throws ClientException, Exception;

	public abstract String processSoapContents(String contents, HttpServletRequest req) throws Exception;

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		SoapMessage answer;
		try {
			String text = new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			SoapMessageHandler handler = getSoapMessageHandler();
			handler.soapMessageStart(text);
			SoapMessage message = SoapMessageFactory.parseSoapMessage(text);
			handler.namespace(SoapMessage.ENVELOPE_NS);
			handler.soapVersion("1.1");
			handler.soapBody(message.getSoapBodyContent());
			handler.soapMessageEnd(text);
			answer = new SoapMessage(processSoapContents(message.getSoapBodyContent(), request));
		} catch (ClientException e) {
			answer = new SoapFaultMessage("Client", e.getMessage());
		} catch (Exception e) {
			answer = new SoapFaultMessage("Server", e.toString());
		}
		response.setStatus(answer.isFault() ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_OK);
		response.setContentType("text/xml; charset=utf-8");
		response.getOutputStream().write(answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
