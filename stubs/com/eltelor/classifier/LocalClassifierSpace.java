/*
 * Replacement of the maker's classifier library (com.eltelor.classifier): a small working stand-in.
 */
package com.eltelor.classifier;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The local concepts that are classified against the base concepts of a Classifier.
 */
public class LocalClassifierSpace {
	private Map fConcepts = new LinkedHashMap();

	public void addConcepts(HashMap concepts) {
		fConcepts.putAll(concepts);
	}

	public Map getConcepts() {
		return fConcepts;
	}
}
