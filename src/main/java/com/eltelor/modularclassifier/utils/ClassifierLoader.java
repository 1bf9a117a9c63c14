package com.eltelor.modularclassifier.utils;

import com.eltelor.classifier.Classifier;
import com.eltelor.modularclassifier.ConceptResolution;

/**
 * An interface for a loading a classifier.
 * 
 *
 */
public interface ClassifierLoader {
	/**
	 * Load the classifier
	 * @return a classifier
	 * @throws Exception - on loading error
	 */
	public Classifier loadClassifier() throws Exception;
	/**
	 * Load the ConceptResolution
	 * @return a ConceptResolution
	 * @throws Exception - on loading error
	 */

	public ConceptResolution loadConceptResolution() throws Exception;
	
	/**
	 * Get the version id of the namespace that was loaded
	 * @return the version id
	 */
	public String getVersion();

}
