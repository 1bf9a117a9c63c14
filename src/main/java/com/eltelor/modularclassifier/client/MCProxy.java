package com.eltelor.modularclassifier.client;

import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.mc.types.ClassifyError;
import com.eltelor.mc.types.CycleError;
import com.eltelor.mc.types.UnexpectedError;
import com.eltelor.modularclassifier.CycleException;
import com.eltelor.modularclassifier.EquivalencyException;
import com.eltelor.modularclassifier.UnExpectedException;
import com.eltelor.soap.SoapFaultMessage;
import com.eltelor.soap.SoapMessage;
import com.eltelor.soap.SoapMessageFactory;

import org.apache.xmlbeans.XmlObject;

/**
 * A client proxy for the Modular Classifier.
 * This client proxy takes an xml document as input, sends it to a URL via a SOAP message, and important messages from the SOAP response.
 * The exception handling here is to reconstruct the classifier-level exceptions like CycleException and the EquivalencyException as well as signal a network or SOAP problem.
 * 
 * 
 */
public class MCProxy
	{
	/** The URL against which I will've deployed the soap web service*/
	String fServiceURL;
	
	/**
	 * No arg constructor to set the defaults for URL
	 */
	public MCProxy()
		{
			// The default endpoint is the local host. Use the other constructor or setServiceURL
			// to reach another service.
			fServiceURL = "https://127.0.0.1/rtc/rtc" ;
		}
	/**
	*  A Constructor that configures the proxy so that it will know the URL to send the soap service.
	 * @param serviceURL - The location to which you're invoking the Modular Classifier SOAP service.
	*/
	public MCProxy(String serviceURL) {
		fServiceURL = serviceURL;
	}
	
	/** 
	 * Set the URL to use as the target for the SOAP post..be sure that you only call service APIs
	 * that're support by the rtc service.
	 * @param serviceURL The location of the service
	 */
	public void setServiceURL(String serviceURL)
		{
			fServiceURL = serviceURL;
		}
	
	/**
	 * Send a "ClassifierSpaceDocument" to the modular classifier.
	 * Valid cyclical errors
	 * ( valid meaning that the classifier decided to abort classification because of the cycles) will result in a CycleException.
	 * Equivalent concepts will result in an EquivalencyException.
	 * Any other error reported in the result will result in an UnExpectedException.
	 * A SOAP fault will result in an Exception.  
	 * @param doc - a ClassifierSpaceDocument with a fully formed classifier space.
	 * @return A ClassifierSpaceDocument with the results of the classification.
	 * @throws CycleException - thrown if CycleError's were detected.
	 * @throws EquivalencyException - thrown if there're "equivalent concepts".
	 * @throws UnExpectedException - thrown there's a strange error happening with the classifier document.
	 * @throws Exception - thrown if there's a general error.
	 */
	public ClassifierSpaceDocument classifyConcepts(ClassifierSpaceDocument doc) throws CycleException,  EquivalencyException, UnExpectedException, Exception
		{
			ClassifierSpaceDocument results= null;
			// Input already flagged with an error is rejected before any network call. doc and its
			// classifier space must be non-null.
			if (doc.getClassifierSpace().getHasError()) throw new Exception("Classifier space cannot contain errors");

			XmlObject xmlResponse = sendSoapMessage(doc);
			
			// This cast holds because sendSoapMessage always parses the body with
			// ClassifierSpaceDocument.Factory.
			results = (ClassifierSpaceDocument) xmlResponse;
			if (results.getClassifierSpace().getHasError())
				{
					ClassifyError ce = results.getClassifierSpace().getClassifyError();
					if (ce != null) {
						CycleError[] catchcycles = ce.getCycleErrorArray();
						// Cycle errors take precedence. If any cycle error is present, the
						// equivalence errors in the same ClassifyError are not reported.
						if ((catchcycles != null ) && (catchcycles.length > 0))
							throw new CycleException(catchcycles);
						else { 
							// This is reached whenever ce has no cycle errors, even if its
							// equivalence array is empty.
							throw new EquivalencyException(ce.getEqErrorArray());
						}
					} else {
						// Without a ClassifyError, the space's UnexpectedError is wrapped.
						// UnExpectedException reads its message, so it must be present whenever
						// hasError is set and no ClassifyError exists.
						UnexpectedError catchClassifyException = results.getClassifierSpace().getUnexpectedError();
						throw new UnExpectedException(catchClassifyException);
					}
				}
			
			return results;
		}
	
	/**
	* Wrap the definable phases of this network invocation.  Construct the request packet, send it to the endpoint,
	* and turn the response into concrete objects.  If errors occur, put them into concrete objects as well.
	 * @param xmlObject
	 * @return xml of soap response
	 * @throws Exception
	 */
	private XmlObject sendSoapMessage(XmlObject xmlObject) throws Exception
		{
		
			// The document's XML string becomes the body of a SOAP 1.1 envelope.
			SoapMessage  message = SoapMessageFactory.createSoapMessageWithBodyContent(xmlObject.toString(), "1.1");
			SoapMessage response = SoapMessageFactory.sendSoapMessage(fServiceURL, message);
			// A fault becomes a plain Exception carrying only the fault reason. By type, it cannot
			// be told apart from the input check in classifyConcepts.
			if (response.isFault())
				{
				SoapFaultMessage fault = (SoapFaultMessage)response;
				throw new Exception(fault.getReason());
				}
			// The body must hold a ClassifierSpaceDocument, or the parse throws.
			String bodyContent = response.getSoapBodyContent();
			// get the the contents of the soap:body as an xml object.
			return ClassifierSpaceDocument.Factory.parse(bodyContent);
		}
	}
