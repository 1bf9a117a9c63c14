package com.eltelor.modularclassifier;

import com.eltelor.classifier.Classifier;

import java.io.Serializable;

/**
 * A class for serializing the classifier
 * 
 *
 */
public class SerializedModularClassifier  implements Serializable {
	/**
	 * Java serialization stores this class and its fields by name, and the loaders cast the
	 * deserialized object to this type. Renaming or retyping the class or a field can make stored
	 * classifiers unreadable.
	 */
	private Classifier fClassifier;
	private ConceptResolution fResolution;

	/**
	 * This is the version string the writer supplied. The loaders expose it unchanged through
	 * getVersion.
	 */
	private String fVersion;
	
	/**
	 * No arg constructor for serialization 
	 */
	public SerializedModularClassifier () {
	}
	/**
	 * constructor.
	 * @param c - a term document classifier
	 * @param re - a concept resolution
	 * @param version - a version id
	 */
	public SerializedModularClassifier (Classifier c, ConceptResolution re, String version) {
		fClassifier = c;
		fResolution = re;
		fVersion = version;
	}
	
	/**
	 * getter for the classifier
	 * @return classifier
	 */
	public Classifier getClassifier() {
		return fClassifier;
	}

	/**
	 * setter for the classifier
	 * @param c
	 */

	public void setClassifier(Classifier c) {
		fClassifier = c;
	}

	/**
	 * getter for the ConceptResolution
	 * @return ConceptResolution
	 */
	public ConceptResolution getResolution() {
		return fResolution;
	}
	/**
	 * setter for the ConceptResolution
	 * @param res
	 */
	public void setResolution(ConceptResolution res) {
		fResolution = res;
	}
	
	/**
	 * getter for the version id
	 * @return the version id
	 */
	public String getVersion() {
		return fVersion;
	}
	/**
	 * setter for the version id
	 * @param v
	 */

	public void setVersion(String v) {
		fVersion = v;
	}

}
