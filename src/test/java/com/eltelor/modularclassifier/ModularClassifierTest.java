/*
 * Drives a ModularClassifier, loaded from the deployed sample file, with requests built as XML
 * text by SampleOntology's helpers, and checks inferred parents, children and roles and how errors
 * are reported. One classifier serves all tests and is loaded once in load(); each request brings
 * its own extension concepts in namespace EXT. Errors come back inside the returned space, not as
 * exceptions: equivalences as EqErrors, cycles as CycleErrors, and refusals as an unexpected error
 * carrying a message. One test shows that an extension role type does not outlive its request.
 */
package com.eltelor.modularclassifier;

import static com.eltelor.modularclassifier.SampleOntology.*;
import static org.junit.Assert.*;

import com.eltelor.mc.types.ClassifierSpace;
import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.mc.types.Concept;
import com.eltelor.mc.types.CycleError;
import com.eltelor.mc.types.EqError;
import com.eltelor.mc.types.Role;
import com.eltelor.modularclassifier.utils.ClassifierLoaderFile;

import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Classification of extension concepts against the deployed sample ontology.
 */
public class ModularClassifierTest {
	/**
	 * Shared by every test, so a request must leave nothing behind in it; the role-type test
	 * checks exactly that.
	 */
	private static ModularClassifier fClassifier;

	@BeforeClass
	public static void load() throws Exception {
		// SampleOntology.load waits at most 30 s and returns even if loading is unfinished; the
		// assertion turns that into a failure here.
		fClassifier = SampleOntology.load(new ClassifierLoaderFile(deployed().toURI().toURL()));
		assertEquals(ModularClassifier.STATE_READY, fClassifier.getClassifierState());
	}

	/**
	 * Wraps the content in a ClassifierSpace with namespace SNO, extension namespace EXT and refby
	 * NAME, and returns the result's space.
	 */
	private static ClassifierSpace classify(String version, String content) throws Exception {
		return fClassifier.classifyConcept(space(version, content).getClassifierSpace()).getClassifierSpace();
	}

	/**
	 * A TreeSet, so assertions compare contents whatever order the classifier returns them in.
	 */
	private static Set<String> set(String... names) {
		return new TreeSet<String>(Arrays.asList(names));
	}

	/**
	 * Formats each inferred role as "group namespace:role modifier namespace:value", e.g. "1
	 * SNO:has_finding_site some SNO:Arm", so that whole role sets compare as strings.
	 */
	private static Set<String> roles(Concept c) {
		Set<String> roles = new TreeSet<String>();
		for (Role r : c.getInferredRoleArray()) {
			roles.add(r.getRoleGroup() + " " + r.getNamespaceId() + ":" + r.getIdentifier() + " " + r.getRoleModifier() + " "
					+ r.getRoleValue().getNamespaceId() + ":" + r.getRoleValue().getIdentifier());
		}
		return roles;
	}

	@Test
	public void classifiesExtensionConcepts() throws Exception {
		ClassifierSpaceDocument result = fClassifier.classifyConcept(
				ClassifierSpaceDocument.Factory.parse(new File("examples/request.xml")).getClassifierSpace());
		assertFalse(result.toString(), result.getClassifierSpace().getHasError());

		Concept armFracture = find(result, "Arm_Fracture");
		assertEquals(set("SNO:Arm_Disease", "SNO:Limb_Fracture"), names(armFracture.getInferredParentArray()));
		// EXT:Left_Arm_Fracture appearing as a child shows that extension concepts are classified
		// against each other as well as against the base concepts.
		assertEquals(set("EXT:Left_Arm_Fracture", "SNO:Upper_Arm_Fracture"), names(armFracture.getInferredChildArray()));
		assertEquals(set("1 SNO:has_finding_site some SNO:Arm", "1 SNO:has_morphology some SNO:Fracture_Morphology"),
				roles(armFracture));

		Concept left = find(result, "Left_Arm_Fracture");
		assertEquals(set("EXT:Arm_Fracture"), names(left.getInferredParentArray()));
		assertEquals(0, left.getInferredChildArray().length);
		// the inherited group is made redundant by the more specific own group
		assertEquals(set("1 SNO:has_finding_site some SNO:Upper_Arm", "1 SNO:has_morphology some SNO:Fracture_Morphology"),
				roles(left));
	}

	@Test
	public void extensionRoleTypesFollowTheRoleHierarchyAndGroups() throws Exception {
		// The extension role type is placed under SNO:has_finding_site, so a role using it is
		// covered by roles of has_finding_site and of its ancestors.
		String roleType = "<extensionRoleType identifier='site_of_injury' namespaceId='EXT' domainKind='Disease' rangeKind='Anatomy'>"
				+ "<parentRole " + ref("SNO:has_finding_site") + "/></extensionRoleType>";
		// Group 1 pairs site_of_injury Arm with inflammation; group 2 pairs finding site Hand with
		// fracture morphology, which meets the definition of SNO:Fracture used in the equivalence
		// test below.
		String injury = concept("Injury", "Disease", false, parent(ref("SNO:Disease"))
				+ role(ref("EXT:site_of_injury"), 1, ref("SNO:Arm")) + role(ref("SNO:has_morphology"), 1, ref("SNO:Inflammation_Morphology"))
				+ role(ref("SNO:has_finding_site"), 2, ref("SNO:Hand")) + role(ref("SNO:has_morphology"), 2, ref("SNO:Fracture_Morphology")));
		ClassifierSpace result = classify(VERSION, roleType + injury);
		assertFalse(result.toString(), result.getHasError());
		Concept c = result.getConceptArray(0);
		// Arm_Disease through site_of_injury < has_finding_site < has_location; not Limb_Fracture: Arm and the
		// fracture stand in two groups
		assertEquals(set("SNO:Arm_Disease", "SNO:Fracture"), names(c.getInferredParentArray()));
		assertTrue(roles(c).toString(), roles(c).contains("1 EXT:site_of_injury some SNO:Arm"));

		// the extension role type is gone from the schema and the resolution after the request
		result = classify(VERSION, injury);
		// This request sends only the concept, so its reference to EXT:site_of_injury must now
		// fail to resolve, showing that the schema and the resolution were restored.
		assertTrue(result.getHasError());
		assertTrue(result.getUnexpectedError().getMessage(),
				result.getUnexpectedError().getMessage().contains("No role found with identifier: EXT:site_of_injury"));
	}

	@Test
	public void rightIdentityCarriesTheLocationOnToTheWhole() throws Exception {
		// Hand_Disease states only has_location Hand; Arm_Disease is expected as its parent, which
		// holds only if has_location's right identity in the sample schema carries the location on
		// to the arm.
		ClassifierSpace result = classify(VERSION,
				concept("Hand_Disease", "Disease", false, parent(ref("SNO:Disease")) + role(ref("SNO:has_location"), 0, ref("SNO:Hand"))));
		assertFalse(result.toString(), result.getHasError());
		assertEquals(set("SNO:Arm_Disease"), names(result.getConceptArray(0).getInferredParentArray()));
	}

	@Test
	public void equivalentConceptIsAnEqError() throws Exception {
		// Broken is defined, not primitive, and states exactly what SNO:Fracture states, so it is
		// reported as an equivalence rather than placed in the hierarchy.
		ClassifierSpace result = classify(VERSION, concept("Broken", "Disease", false,
				parent(ref("SNO:Disease")) + role(ref("SNO:has_morphology"), 1, ref("SNO:Fracture_Morphology"))));
		assertTrue(result.getHasError());
		EqError[] errors = result.getClassifyError().getEqErrorArray();
		assertEquals(1, errors.length);
		// The extension concept is reported first and the base concept second.
		assertEquals("EXT:Broken", errors[0].getConcept1().getNamespaceId() + ":" + errors[0].getConcept1().getIdentifier());
		assertEquals("SNO:Fracture", errors[0].getConcept2().getNamespaceId() + ":" + errors[0].getConcept2().getIdentifier());
	}

	@Test
	public void cycleIsACycleError() throws Exception {
		// A and B each name the other as their parent; C hangs below A but is not on the cycle.
		ClassifierSpace result = classify(VERSION, concept("A", "Disease", true, parent(ref("EXT:B")))
				+ concept("B", "Disease", true, parent(ref("EXT:A"))) + concept("C", "Disease", true, parent(ref("EXT:A"))));
		assertTrue(result.getHasError());
		CycleError[] errors = result.getClassifyError().getCycleErrorArray();
		Set<String> onCycle = new TreeSet<String>();
		for (CycleError e : errors) {
			onCycle.add(e.getConcept().getIdentifier());
			// Role -1 marks a step through a parent link rather than a role, and every reported
			// step belongs to the one cycle, id 1.
			assertEquals("-1", e.getRole());
			assertEquals("1", e.getCycleId());
		}
		// C is reached through A but is not on the cycle, and the length check shows that A and B
		// are each reported only once.
		assertEquals(set("A", "B"), onCycle);
		assertEquals(2, errors.length);
	}

	@Test
	public void refusedSpacesComeBackWithAnUnexpectedError() throws Exception {
		// An Anatomy concept under a Disease parent is refused for the kind mismatch instead of
		// being classified.
		ClassifierSpace result = classify(VERSION, concept("Arm_Thing", "Anatomy", true, parent(ref("SNO:Disease"))));
		assertTrue(result.getHasError());
		assertTrue(result.getUnexpectedError().getMessage(),
				result.getUnexpectedError().getMessage().contains("does not agree with kind of parent concept: Disease"));

		// The deployment has version 1.0, so version 0.9 is refused, even though the request also
		// declares a role type.
		result = classify("0.9", "<extensionRoleType identifier='site' namespaceId='EXT' domainKind='Disease' rangeKind='Anatomy'/>"
				+ concept("Broken", "Disease", true, parent(ref("SNO:Disease"))));
		assertTrue(result.getHasError());
		assertTrue(result.getUnexpectedError().getMessage(),
				result.getUnexpectedError().getMessage().contains("Version mismatch: Received version 0.9, expected version is: 1.0"));

		// A space with no concepts fails XML validation, which is reported under the error name
		// "XML Validation Error" rather than by message.
		ClassifierSpaceDocument invalid = ClassifierSpaceDocument.Factory.parse(
				"<ClassifierSpace xmlns='http://www.eltelor.com/mc/types' version='1.0' namespaceId='SNO' extensionNamespaceId='EXT'/>");
		result = fClassifier.classifyConcept(invalid.getClassifierSpace()).getClassifierSpace();
		assertTrue(result.getHasError());
		assertEquals("XML Validation Error", result.getUnexpectedError().getErrorName());

		// not ready: never loaded, and once a new load has begun (here one that fails)
		ModularClassifier reloaded = SampleOntology.load(new ClassifierLoaderFile(deployed().toURI().toURL()));
		// No file of that name is expected in FOLDER, so this load fails; the loop below runs at
		// once, without waiting for it.
		reloaded.initClassifier(new ClassifierLoaderFile(new File(FOLDER, "none.mc.gz").toURI().toURL()));
		// A classifier that was never initialized and the one whose reload failed must both answer
		// with a "not ready" unexpected error instead of classifying.
		for (ModularClassifier mc : new ModularClassifier[] { new ModularClassifier(Logger.getLogger("test")), reloaded }) {
			result = mc.classifyConcept(space(VERSION, concept("Broken", "Disease", true, parent(ref("SNO:Disease")))).getClassifierSpace())
					.getClassifierSpace();
			assertTrue(result.getUnexpectedError().getMessage(), result.getUnexpectedError().getMessage().contains("is not ready"));
		}
	}
}
