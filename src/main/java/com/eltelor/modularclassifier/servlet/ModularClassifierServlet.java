/*
 * Builds one shared classifier engine when the servlet starts and serves SOAP classification
 * requests with it. During init, the init parameters pick a file or database loader, a log file is
 * set up, and the engine is created with that log and filled from the loader. Each request body is
 * parsed as a classifier space document, classified, and returned as XML text. GET requests get a
 * fixed text reply.
 */
package com.eltelor.modularclassifier.servlet;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.modularclassifier.ModularClassifier;
import com.eltelor.modularclassifier.utils.ClassifierLoader;
import com.eltelor.modularclassifier.utils.ClassifierLoaderDatabase;
import com.eltelor.modularclassifier.utils.ClassifierLoaderFile;
import com.eltelor.soap.parser.SoapMessageHandler;
import com.eltelor.soap.servlet.ClientException;
import com.eltelor.soap.servlet.SoapServlet;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.varia.NullAppender;

/**
 * The modular classifier servlet
 * 
 * 
 */
public class ModularClassifierServlet extends SoapServlet {
	/**
	 * Created once in init and then used by every request, so init must succeed before any
	 * classification.
	 */
	ModularClassifier fRTC;
	Logger fLog;
	/**
	 * Every callback is empty, so parse events from this handler change no servlet state.
	 */
	public SoapMessageHandler getSoapMessageHandler() throws ClientException , Exception 
	{
		return new SoapMessageHandler(){
				public void soapBody(String soapBody) {
				}

				public void soapVersion(String soapVersion) {

				}
				
				public void namespace(String namespace) {

				}
				
				public void soapMessageEnd(String soapMessage) {

			}
				
				public void soapMessageStart(String soapMessage) {

				}
			};
	}
	  /**
	   * Answers with plain text and never reaches the classifier.
	   */
	  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
	  {
	     response.getWriter().print("Http GET not supported.");
	  }
	
	  /**
	   * Initialize the servlet.
	   *
	   */
	  public void init() throws ServletException 
	  	{
		  try 
		  	{
           // disable log4j
           org.apache.log4j.Logger.getRootLogger().addAppender(new NullAppender());
		  
		
		  	String serializationType = this.getServletConfig().getInitParameter("ClassifierSerialization");
		  	
		  	ClassifierLoader loader  = null;
		  	
		  	String kbId = this.getServletConfig().getInitParameter("kbID");
		  	String kbName = this.getServletConfig().getInitParameter("kbName");
		  	
		  	// The log file name comes from kbName, so kbName "anatomy" gives "anatomy.log"; a
		  	// missing kbName gives "null.log" through string concatenation.
		  	FileHandler fh = new FileHandler(kbName + ".log");
		    fh.setFormatter(new SimpleFormatter());
		    
        	
		    // This logger is handed to the engine below, so its messages also go to the file set
		    // up above.
		    fLog = Logger.getLogger("Modular Classifier Deployment Wizard");
		    fLog.addHandler(fh);

		  	// Matching ignores case, so "file" or "FILE" also work; a missing parameter throws
		  	// NullPointerException, which the catch below turns into a ServletException.
		  	if (serializationType.equalsIgnoreCase("File")) // build from file
		  		{
		  			String fileLocation = this.getServletConfig().getInitParameter("FileLocation");
		  			fLog.info("Loading classifier from file: " + fileLocation);
		  			// Turns the configured path into a file URL, the form the file loader opens.
		  			URL url = new File(fileLocation).toURL();
		  			loader = new ClassifierLoaderFile(url);
		  		}
		  	
		  	else if (serializationType.equalsIgnoreCase("Database"))
		  		{
	  			
		  			fLog.info("Loading classifier from database");
				  	
				  	String blockSize = this.getServletConfig().getInitParameter("blockSize");
				  	String hostName = this.getServletConfig().getInitParameter("hostName");
				  	
				  	String instance = this.getServletConfig().getInitParameter("instance");
				  	
				  	String jdbcDriver = this.getServletConfig().getInitParameter("jdbcDriver");
				  	String password = this.getServletConfig().getInitParameter("password");
				  	
				  	String port = this.getServletConfig().getInitParameter("port");
				  	String type = this.getServletConfig().getInitParameter("type");
				  	String url = this.getServletConfig().getInitParameter("url");
				  	
				  	String urlTemplate = this.getServletConfig().getInitParameter("urlTemplate");
				  	String username = this.getServletConfig().getInitParameter("userName");
				  	
				  	// Only type, driver, user name, password and URL are copied into the
				  	// connection settings.
				  	ConnectionParams cp = new ConnectionParams();
				  	cp.setType(type);
				  	cp.setJDBCDriver(jdbcDriver);
				  	cp.setUserName(username);
				  	cp.setPassword(password);
				  	cp.setUrl(url);
				  	
				  	loader = new ClassifierLoaderDatabase(cp , kbId);
		  		}
		  	
		  	
		  	// initClassifier reads from the loader, so classifier data is fetched here, at
		  	// startup, not on the first request.
		  	fRTC = new ModularClassifier(fLog);
		  	fRTC.initClassifier(loader);
		  	
		  	}catch (Exception e)
		  	{
		  		// fLog is still null if the failure comes before the logger is set up, as when the
		  		// FileHandler cannot be opened.
		  		if (fLog != null) fLog.severe(e.toString());
		  		throw new ServletException(e);
		  	}
		  	
	  	
	  }
	 
	 /** 
	  * Process the incoming request from the client.  
	  * @param contents - XML document
	  * @param req - HttpServletRequest object
	  * @return xmldocument - processed contents
	  * @throws Exception - a general Exception
	  */
	 public String processSoapContents(String contents,  HttpServletRequest req)  throws Exception 
	 	{
		 	// The reply is the result document's XML text, produced by toString.
		 	return 	this.doClassify(ClassifierSpaceDocument.Factory.parse(contents)).toString();
	 	}
	 
	 /**
	  * Invokes the classifier engine to process the classification request
	  */
	 private ClassifierSpaceDocument doClassify (ClassifierSpaceDocument doc) throws Exception
	 	{
		 // Only the classifier space element goes to the engine; the outer document is rebuilt
		 // from its result.
		 return fRTC.classifyConcept(doc.getClassifierSpace());
	 }
	

}
