package com.eltelor.modularclassifier.utils;

import com.eltelor.classifier.Classifier;
import com.eltelor.common.sql.ConnectionParams;
import com.eltelor.common.sql.SQL;
import com.eltelor.modularclassifier.ConceptResolution;
import com.eltelor.modularclassifier.SerializedModularClassifier;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.GZIPInputStream;

import oracle.sql.BLOB;

/**
 * Can load a serialized classifier from a database.
 * The classifier will be loaded from the DTS_CLASSIFIER_GRAPH table
 * with a column NAMESPACE_ID = associatedn with this instance of a classifier
 * 
 *
 */
public class ClassifierLoaderDatabase    implements ClassifierLoader {
	
	private ConnectionParams fCP;
	private SerializedModularClassifier fClassifier;
	private String fKBId;
	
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
	 * constructor
	 * @param cp - ConnectionParams to db
	 * @param kbID - the namespace id of which to load from
	 */
	public ClassifierLoaderDatabase(ConnectionParams cp, String kbID) {
		fCP = cp;
		fKBId = kbID;
	}
	
	/* (non-Javadoc)
	 * @see com.eltelor.modularclassifier.utils.ClassifierLoader#loadClassifier()
	 */
	public Classifier loadClassifier() throws Exception {
		loadFromDatabase();
		return fClassifier.getClassifier();
	}

	/* (non-Javadoc)
	 * @see com.eltelor.modularclassifier.utils.ClassifierLoader#loadConceptResolution()
	 */
	public ConceptResolution loadConceptResolution() throws Exception {
		loadFromDatabase();
		return fClassifier.getResolution();
	}
	
	private void loadFromDatabase() throws Exception
		{
			// The row is read once and cached, so both load methods return parts of the same
			// deserialized object.
			if (fClassifier == null) 
				{
					Connection cn = SQL.getConnection(fCP);
					try {
						PreparedStatement st = cn.prepareStatement("Select SERIALIZED_CLASSIFIER from DTS_CLASSIFIER_GRAPH where NAMESPACE_ID = ?");
						st.setString(1, fKBId);
						ResultSet rs = st.executeQuery();
						InputStream is = null;
					
						// The type is compared case-sensitively with "oracle". On that path, the
						// stream from the last matching row is kept; otherwise only the first row
						// is read.
						if (fCP.getType().equals("oracle"))
						{
							while (rs.next())
								{
									is = ((oracle.sql.BLOB)rs.getBlob(1)).getBinaryStream();
								}
						}
						else
							{
							if (rs.next())
							{
								is = rs.getBinaryStream(1);
							}
						}
						// With no matching row, fClassifier stays null, so the next load call
						// queries the database again.
						if (is == null) throw new Exception("No classifier was found in the database for namespace: " + fKBId );
					
						// The column must hold a gzip-compressed Java serialization of
						// SerializedModularClassifier, or the read or the cast throws.
						ObjectInputStream in = new ObjectInputStream (new GZIPInputStream(is));
						fClassifier = (SerializedModularClassifier)in.readObject();
						in.close();
			
						rs.close();
						st.close();
					} finally {
						// The connection is closed even when the query or the deserialization
						// throws.
						cn.close();
					}
				}
					
		}

}
