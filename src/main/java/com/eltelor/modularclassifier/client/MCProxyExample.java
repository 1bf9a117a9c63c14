package com.eltelor.modularclassifier.client;

import com.eltelor.mc.types.ClassifierSpaceDocument;
import com.eltelor.modularclassifier.CycleException;
import com.eltelor.modularclassifier.EquivalencyException;

import java.io.File;
import java.util.Arrays;

/**
 * An example of the client: sends a ClassifierSpace XML file to the Modular Classifier service
 * and prints the result, or the exception's message.
 */
public class MCProxyExample {
	/**
	 * @param args - the service URL, such as http://localhost:8080/rtc/rtc, and the XML file
	 */
	public static void main(String[] args) throws Exception {
		// Exactly two arguments are required; any other count prints the usage and exits with
		// status 2 before a request is sent.
		if (args.length != 2) {
			System.err.println("Usage: MCProxyExample serviceURL classifierSpace.xml");
			System.exit(2);
		}
		MCProxy proxy = new MCProxy(args[0]);
		try {
			// The cycle and equivalency catches must come before the general Exception catch,
			// which would otherwise take them. They carry the error lists returned by the service.
			System.out.println(proxy.classifyConcepts(ClassifierSpaceDocument.Factory.parse(new File(args[1]))));
		} catch (CycleException e) {
			System.out.println("Cycles: " + Arrays.toString(e.getArrayOfCycleErrors()));
		} catch (EquivalencyException e) {
			System.out.println("Equivalent concepts: " + Arrays.toString(e.getListOfEqErrors()));
		} catch (Exception e) {
			System.out.println(e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}
}
