/*
 * Checks, against the shared test database, three things: that deploying the sample ontology
 * writes a classifier file, a conceptres file and a graph row for SNO; that a concept resolution
 * built from that deployment finds concepts by name, code or id depending on its reference mode;
 * and that the database loader rejects a namespace with no stored classifier. Each test calls
 * deployed() first, which sets up the database and deploys only on its first call in a run, so the
 * tests need no set order.
 */
package com.eltelor.modularclassifier;

import static com.eltelor.modularclassifier.SampleOntology.*;
import static org.junit.Assert.*;

import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.modularclassifier.utils.ClassifierLoaderDatabase;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/**
 * Deployment from the ontology database, the concept resolution, and the database loader's refusal
 * (the servlet's tests load through both loaders).
 */
public class DeploymentTest {

	@Test
	public void deploysToFileAndDatabase() throws Exception {
		// A non-empty file shows the deployment wrote the classifier, whether in this test or in
		// an earlier one of the run.
		File file = deployed();
		assertTrue(file.length() > 0);
		assertTrue(new File(FOLDER, "conceptres").isFile());
		// The deployment is expected to store exactly one graph row for namespace SNO.
		try (Connection cn = SQL.getConnection(SERVER, USER, PASSWORD, PORT, DATABASE);
				ResultSet rs = cn.createStatement().executeQuery("select count(*) from DTS_CLASSIFIER_GRAPH where NAMESPACE_ID = 'SNO'")) {
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	public void resolutionFindsConceptsByNameCodeAndId() throws Exception {
		// The resolution store reads what the deployment put in FOLDER and the database, so
		// deployment has to come first.
		deployed();
		ConceptResolution res = ConceptResolutionImpl.CreateResolutionStore(SERVER, USER, PASSWORD, PORT, DATABASE, NAMESPACE,
				FOLDER.getPath());
		// The default reference mode resolves by name; the name Upper_Arm, the code C4 and the id
		// 304 are all expected to give gid 4.
		assertEquals("4", res.getGidForConcept("SNO:Upper_Arm"));
		res.setRefBy("CODE");
		assertEquals("4", res.getGidForConcept("SNO:C4"));
		assertEquals("K1", res.getKindForConceptGid("4"));
		res.setRefBy("ID");
		assertEquals("4", res.getGidForConcept("SNO:304"));
		assertEquals("203", res.getRoleForGid("3"));
		// The expected starting gids are fixed by the sample data: 14 for concepts and 5 for
		// roles.
		assertEquals(14, res.getStartingConceptGID());
		assertEquals(5, res.getStartingRoleGID());
		// The reference mode stays on the store, so after setRefBy("ID") a lookup by name must
		// throw, with the identifier in the message.
		try {
			res.getGidForConcept("SNO:Upper_Arm");
			fail("found by name while referenced by ID");
		} catch (Exception e) {
			assertEquals("No concept found with identifier: SNO:Upper_Arm", e.getMessage());
		}
	}

	@Test
	public void databaseLoaderRefusesAnUnknownNamespace() throws Exception {
		deployed();
		// Builds by hand the same PostgreSQL parameters that the servlet's Database mode takes
		// from its init parameters.
		ConnectionParams cp = new ConnectionParams();
		cp.setType("postgresql");
		cp.setJDBCDriver("org.postgresql.Driver");
		cp.setUrl("jdbc:postgresql://" + SERVER + ":" + PORT + "/" + DATABASE);
		cp.setUserName(USER);
		cp.setPassword(PASSWORD);
		try (Connection cn = SQL.getConnection(SERVER, USER, PASSWORD, PORT, DATABASE)) {
			// Sessions are counted before the load, so a connection that the failing loader left
			// open would raise the count afterwards.
			int connections = connections(cn);
			try {
				new ClassifierLoaderDatabase(cp, "NONE").loadClassifier();
				fail("loaded an unknown namespace");
			} catch (Exception e) {
				assertEquals("No classifier was found in the database for namespace: NONE", e.getMessage());
			}
			// the loader's connection is closed
			assertTrue(connections(cn) <= connections);
		}
	}

	/**
	 * Counts the pg_stat_activity rows for the test database, the caller's own connection cn among
	 * them; the query text is built only from a constant.
	 */
	private static int connections(Connection cn) throws Exception {
		ResultSet rs = cn.createStatement().executeQuery("select count(*) from pg_stat_activity where datname = '" + DATABASE + "'");
		rs.next();
		return rs.getInt(1);
	}
}
