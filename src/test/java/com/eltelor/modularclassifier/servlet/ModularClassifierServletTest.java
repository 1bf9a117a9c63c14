/*
 * Runs two ModularClassifierServlet instances in an embedded Jetty server on a free port, both
 * under context /rtc: the one at /rtc loads the deployed classifier file, and the one at /db loads
 * namespace SNO from the test database. start() waits until both are ready. The tests then send
 * requests through MCProxy and check that results arrive, that cycle, equivalence and other errors
 * reach the client as CycleException, EquivalencyException and UnExpectedException, and that GET
 * is answered with a refusal.
 */
package com.eltelor.modularclassifier.servlet;

import static com.eltelor.modularclassifier.SampleOntology.*;
import static org.junit.Assert.*;

import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.modularclassifier.CycleException;
import com.eltelor.modularclassifier.EquivalencyException;
import com.eltelor.modularclassifier.ModularClassifier;
import com.eltelor.modularclassifier.UnExpectedException;
import com.eltelor.modularclassifier.client.MCProxy;

import java.io.File;
import java.net.URL;
import java.util.Arrays;
import java.util.TreeSet;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The servlet in a servlet container, in File mode, driven through its client MCProxy.
 */
public class ModularClassifierServletTest {
	private static Server fServer;
	private static String fUrl;

	@BeforeClass
	public static void start() throws Exception {
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/rtc");
		// deployed() runs first, so the file exists and the Database-mode servlet finds the stored
		// classifier.
		ServletHolder file = servlet(context, "/rtc", "ClassifierSerialization", "File", "FileLocation", deployed().getPath());
		ServletHolder database = servlet(context, "/db", "ClassifierSerialization", "Database", "type", "postgresql",
				"jdbcDriver", "org.postgresql.Driver", "url", "jdbc:postgresql://" + SERVER + ":" + PORT + "/" + DATABASE,
				"userName", USER, "password", PASSWORD);
		// Port 0 lets the system choose a free port; the port actually used is read back from the
		// connector after start.
		fServer = new Server(0);
		fServer.setHandler(context);
		fServer.start();
		// The servlet paths lie under context /rtc, so the endpoints are fUrl + "rtc" and fUrl +
		// "db".
		fUrl = "http://localhost:" + ((ServerConnector) fServer.getConnectors()[0]).getLocalPort() + "/rtc/";
		for (ServletHolder holder : new ServletHolder[] { file, database }) {
			// fRTC is read straight from the servlet; each servlet gets up to 30 s to become
			// ready, and if one does not, the tests using it fail later rather than here.
			ModularClassifier mc = ((ModularClassifierServlet) holder.getServlet()).fRTC;
			for (int i = 0; i < 300 && mc.getClassifierState() != ModularClassifier.STATE_READY; i++) {
				Thread.sleep(100);
			}
		}
	}

	/**
	 * params are name/value pairs read two at a time; an odd count would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static ServletHolder servlet(ServletContextHandler context, String path, String... params) {
		ServletHolder holder = new ServletHolder(ModularClassifierServlet.class);
		for (int i = 0; i < params.length; i += 2) {
			holder.setInitParameter(params[i], params[i + 1]);
		}
		holder.setInitParameter("kbID", NAMESPACE);
		holder.setInitParameter("kbName", "target/servlet-test");
		// A positive init order makes Jetty initialize the servlet when the server starts rather
		// than on its first request, so loading begins inside start().
		holder.setInitOrder(1);
		context.addServlet(holder, path);
		return holder;
	}

	@AfterClass
	public static void stop() throws Exception {
		fServer.stop();
	}

	@Test
	public void classifiesThroughSoap() throws Exception {
		ClassifierSpaceDocument result = new MCProxy(fUrl + "rtc").classifyConcepts(ClassifierSpaceDocument.Factory.parse(new File("examples/request.xml")));
		assertEquals(new TreeSet<String>(Arrays.asList("SNO:Arm_Disease", "SNO:Limb_Fracture")),
				names(find(result, "Arm_Fracture").getInferredParentArray()));
		// The same two roles that the direct classifier test expects for Left_Arm_Fracture, once
		// the redundant inherited group is dropped.
		assertEquals(2, find(result, "Left_Arm_Fracture").getInferredRoleArray().length);
	}

	@Test
	public void databaseModeLoadsTheDeployedNamespace() throws Exception {
		ClassifierSpaceDocument result = new MCProxy(fUrl + "db").classifyConcepts(ClassifierSpaceDocument.Factory.parse(new File("examples/request.xml")));
		// Only the number of returned concepts is checked: the two from request.xml.
		assertEquals(2, result.getClassifierSpace().getConceptArray().length);
	}

	@Test
	public void errorsBecomeTheirExceptions() throws Exception {
		MCProxy proxy = new MCProxy(fUrl + "rtc");
		try {
			// Unlike the direct classifier, which returns errors inside the space, the proxy
			// throws a typed exception for each kind of error.
			proxy.classifyConcepts(space(VERSION, concept("A", "Disease", true, parent(ref("EXT:B"))) + concept("B", "Disease", true, parent(ref("EXT:A")))));
			fail("no CycleException");
		} catch (CycleException e) {
			assertEquals(2, e.getArrayOfCycleErrors().length);
		}
		try {
			proxy.classifyConcepts(space(VERSION, concept("Broken", "Disease", false,
					parent(ref("SNO:Disease")) + role(ref("SNO:has_morphology"), 1, ref("SNO:Fracture_Morphology")))));
			fail("no EquivalencyException");
		} catch (EquivalencyException e) {
			assertEquals("Fracture", e.getListOfEqErrors()[0].getConcept2().getIdentifier());
		}
		try {
			proxy.classifyConcepts(space("0.9", concept("Broken", "Disease", true, parent(ref("SNO:Disease")))));
			fail("no UnExpectedException");
		} catch (UnExpectedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Version mismatch"));
		}
	}

	@Test
	public void getIsNotSupported() throws Exception {
		// GET is refused with this plain-text body; classification works only through the proxy's
		// requests.
		assertEquals("Http GET not supported.", new String(new URL(fUrl + "rtc").openStream().readAllBytes(), "UTF-8"));
	}
}
