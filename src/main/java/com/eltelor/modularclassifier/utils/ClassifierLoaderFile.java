package com.eltelor.modularclassifier.utils;

import com.eltelor.classifier.Classifier;
import com.eltelor.modularclassifier.ConceptResolution;
import com.eltelor.modularclassifier.SerializedModularClassifier;

import java.io.ObjectInputStream;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * A simple loader for file-based classifier.
 * This assumes that a GZIP, serialized file of the SerializedModularClassifier
 * has been created and is accessible by the caller
 *
 */
public class ClassifierLoaderFile implements ClassifierLoader {

	private String fFileLocation;
	private SerializedModularClassifier fClassifier;
	private URL fUrl;

	/**
	 * @return the version id that I loaded from
	 */
	public String getVersion() 
		{
			// This returns null until a load has succeeded.
			if (fClassifier == null) return null;
			return fClassifier.getVersion();
		}
	
	/**
	 * Constructor.
	 * @param classifierLocation - location of the file
	 */
	public ClassifierLoaderFile(URL classifierLocation) {
		super();
		// classifierLocation must be non-null, because it is read here at construction.
		fFileLocation = classifierLocation.toString();
		fUrl= classifierLocation;
	}
	/**
	 * get a classifier.
	 * @return A message classifier
	 */
	public Classifier loadClassifier() throws Exception {
		loadFromFile();
		return fClassifier.getClassifier();
	}

	/**
	 * get a concept concept resolution 
	 * @return a ConceptResolution
	 */
	public ConceptResolution loadConceptResolution() throws Exception {
		loadFromFile();
		return fClassifier.getResolution();
	}
	
	private void loadFromFile() throws Exception
		{
			// The file is read at most once after a successful load, and both load methods return
			// parts of that one object.
			if (fClassifier == null) 
				{
			   		// The URL must point to a gzip-compressed Java serialization of
			   		// SerializedModularClassifier. Any scheme that URL.openStream supports can be
			   		// used.
			   		ObjectInputStream in = new ObjectInputStream (new GZIPInputStream(fUrl.openStream()));
					fClassifier = (SerializedModularClassifier)in.readObject();
				}
					
		}

}
