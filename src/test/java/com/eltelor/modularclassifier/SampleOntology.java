/*
 * Holds the test database settings, the sample's namespace and version, and the output folder; it
 * deploys the sample ontology once for the whole test run and gives the tests small helpers that
 * build ClassifierSpace request XML and read results. Tests call deployed() before anything that
 * needs the deployment. The builders nest: space wraps concept strings, concept wraps parent and
 * role strings, and those take the attribute text that ref produces.
 */
package com.eltelor.modularclassifier;

import com.eltelor.common.sql.SQL;
import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.mc.types.Concept;
import com.eltelor.mc.types.ConceptRef;
import com.eltelor.modularclassifier.utils.ClassifierLoader;
import com.eltelor.modularclassifier.wizard.DeploymentWizard;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * The sample ontology, deployed once from the test database, and the helpers that the tests share.
 */
public class SampleOntology {
	public static final String SERVER = "localhost";
	public static final int PORT = 5432;
	public static final String DATABASE = "mc_test";
	public static final String USER = "mc";
	public static final String PASSWORD = "mc";
	public static final String NAMESPACE = "SNO";
	public static final String VERSION = "1.0";
	/**
	 * Relative to the working directory; the deployment writes here, and the tests read conceptres
	 * from this folder and refer to other files in it.
	 */
	public static final File FOLDER = new File("target/test-deploy");
	/**
	 * Result of the first deployment, guarded by the synchronized deployed().
	 */
	private static File fDeployed;

	/**
	 * Loads the schema and the sample into the test database and deploys it, once.
	 * @return the gzip file of the deployed classifier
	 */
	public static synchronized File deployed() throws Exception {
		// Only the first call rebuilds the database; if it throws, fDeployed stays null and the
		// next call retries the whole setup.
		if (fDeployed == null) {
			try (Connection cn = SQL.getConnection(SERVER, USER, PASSWORD, PORT, DATABASE); Statement st = cn.createStatement()) {
				// The schema script runs before the sample rows that depend on it, and each file
				// is executed as a single statement string.
				st.execute(new String(Files.readAllBytes(Paths.get("src/main/sql/ontology.sql"))));
				st.execute(new String(Files.readAllBytes(Paths.get("src/test/resources/sample-ontology.sql"))));
			}
			fDeployed = DeploymentWizard.deploy(SERVER, PORT, DATABASE, USER, PASSWORD, NAMESPACE, VERSION, FOLDER);
		}
		return fDeployed;
	}

	/**
	 * @return a ModularClassifier initialized with the loader, once it is ready or after 30 s
	 */
	public static ModularClassifier load(ClassifierLoader loader) throws Exception {
		ModularClassifier mc = new ModularClassifier(Logger.getLogger("test"));
		mc.initClassifier(loader);
		// Polls every 100 ms, at most 300 times, and returns the classifier even if it is still
		// not ready, so callers must check the state themselves.
		for (int i = 0; i < 300 && mc.getClassifierState() != ModularClassifier.STATE_READY; i++) {
			Thread.sleep(100);
		}
		return mc;
	}

	public static ClassifierSpaceDocument space(String version, String content) throws Exception {
		// Every request uses namespace SNO, extension namespace EXT and refby NAME, so references
		// name concepts by their identifier names.
		return ClassifierSpaceDocument.Factory.parse("<ClassifierSpace xmlns='http://www.eltelor.com/mc/types' version='" + version
				+ "' namespaceId='SNO' extensionNamespaceId='EXT' refby='NAME'>" + content + "</ClassifierSpace>");
	}

	public static String concept(String id, String kind, boolean primitive, String definition) {
		return "<concept identifier='" + id + "' kind='" + kind + "' primitive='" + primitive + "'>" + definition + "</concept>";
	}

	public static String parent(String ref) {
		return "<definedParent " + ref + "/>";
	}

	public static String role(String role, int group, String value) {
		// For example, role(ref("SNO:has_morphology"), 1, ref("SNO:Fracture_Morphology")) gives a
		// definedRole for has_morphology with roleGroup='1' and a roleValue referring to
		// Fracture_Morphology.
		return "<definedRole " + role + " roleGroup='" + group + "'><roleValue " + value + "/></definedRole>";
	}

	/** @return the attributes of a reference: ref("SNO:Arm") */
	public static String ref(String ref) {
		// Splits at the colon, so "SNO:Arm" gives namespaceId='SNO' identifier='Arm'; an argument
		// with no colon throws ArrayIndexOutOfBoundsException.
		String[] parts = ref.split(":");
		return "namespaceId='" + parts[0] + "' identifier='" + parts[1] + "'";
	}

	public static Concept find(ClassifierSpaceDocument doc, String identifier) {
		for (Concept c : doc.getClassifierSpace().getConceptArray()) {
			if (c.getIdentifier().equals(identifier)) {
				return c;
			}
		}
		// Fails the test and puts the whole result document in the message.
		throw new AssertionError("No concept " + identifier + " in " + doc);
	}

	/** @return "namespace:identifier" of each reference */
	public static Set<String> names(ConceptRef[] refs) {
		// A TreeSet sorts the names and collapses any duplicates, so the result compares directly
		// with a set of expected names.
		Set<String> names = new TreeSet<String>();
		for (ConceptRef r : refs) {
			names.add(r.getNamespaceId() + ":" + r.getIdentifier());
		}
		return names;
	}
}
