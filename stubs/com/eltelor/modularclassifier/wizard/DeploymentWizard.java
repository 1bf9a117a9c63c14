/*
 * Stand-in for the maker's Modular Classifier Deployment Wizard, which is not part of this project:
 * it deploys a classifier from an ontology database, as the service's loaders expect to find it.
 */
package com.eltelor.modularclassifier.wizard;

import com.eltelor.classifier.Classifier;
import com.eltelor.classifier.OntylogSchema;
import com.eltelor.classifier.SemConcept;
import com.eltelor.classifier.SemRole;
import com.eltelor.common.sql.SQL;
import com.eltelor.modularclassifier.ConceptResolution;
import com.eltelor.modularclassifier.ConceptResolutionImpl;
import com.eltelor.modularclassifier.SerializedModularClassifier;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

/**
 * Builds the concept resolution and the classifier from an ontology database, and writes them
 * with the version, as a gzip of a serialized SerializedModularClassifier, to a file and to
 * DTS_CLASSIFIER_GRAPH under the namespace id.
 */
public class DeploymentWizard {

	/**
	 * @param args - server, port, database, user, password, namespace id, version, output folder
	 */
	public static void main(String[] args) throws Exception {
		if (args.length != 8) {
			System.err.println("Usage: DeploymentWizard server port database user password namespaceId version outputFolder");
			System.exit(2);
		}
		File file = deploy(args[0], Integer.parseInt(args[1]), args[2], args[3], args[4], args[5], args[6], new File(args[7]));
		System.out.println("Deployed namespace " + args[5] + " version " + args[6] + " to " + file + " and DTS_CLASSIFIER_GRAPH");
	}

	/**
	 * @return the gzip file written in the folder
	 */
	public static File deploy(String server, int port, String database, String user, String password, String namespaceId,
			String version, File folder) throws Exception {
		folder.mkdirs();
		ConceptResolution resolution = ConceptResolutionImpl.CreateResolutionStore(server, user, password, port, database,
				namespaceId, folder.getPath());
		try (Connection cn = SQL.getConnection(server, user, password, port, database)) {
			Statement st = cn.createStatement();
			OntylogSchema schema = new OntylogSchema();
			ResultSet rs = st.executeQuery("select gid, name, parent_gid, domain_gid, range_gid, right_id_gid from dl_role_def");
			while (rs.next()) {
				int gid = rs.getInt(1);
				String name = ConceptResolution.prependNamespace(namespaceId, rs.getString(2));
				int parent = rs.getInt(3);
				if (rs.wasNull()) {
					schema.addRoleType(name, gid, rs.getInt(4), rs.getInt(5));
				} else {
					schema.addRoleType(name, gid, parent, rs.getInt(4), rs.getInt(5));
				}
				int rightId = rs.getInt(6);
				if (!rs.wasNull()) {
					schema.setRightIdentity(Integer.valueOf(gid), rightId);
				}
			}
			HashMap concepts = new HashMap();
			rs = st.executeQuery("select gid, kind_gid, primitive from dl_concept");
			while (rs.next()) {
				SemConcept c = new SemConcept(Integer.valueOf(rs.getInt(1)));
				c.setKind(rs.getInt(2));
				c.setPrimitive(rs.getBoolean(3));
				concepts.put(c.gid(), c);
			}
			rs = st.executeQuery("select concept_gid, sup_gid from dl_concept_sup");
			while (rs.next()) {
				((SemConcept) concepts.get(Integer.valueOf(rs.getInt(1)))).addDefSup((SemConcept) concepts.get(Integer.valueOf(rs.getInt(2))));
			}
			rs = st.executeQuery("select concept_gid, role_gid, modifier, value_gid, role_group from dl_concept_role");
			while (rs.next()) {
				Integer gid = Integer.valueOf(rs.getInt(1));
				((SemConcept) concepts.get(gid)).addDefRole(new SemRole(gid, rs.getInt(2), schema.getIdForMod(rs.getString(3)),
						(SemConcept) concepts.get(Integer.valueOf(rs.getInt(4))), Integer.toString(rs.getInt(5))));
			}
			st.close();

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(bytes))) {
				out.writeObject(new SerializedModularClassifier(new Classifier(schema, concepts), resolution, version));
			}
			File file = new File(folder, namespaceId + ".mc.gz");
			Files.write(file.toPath(), bytes.toByteArray());

			PreparedStatement del = cn.prepareStatement("delete from DTS_CLASSIFIER_GRAPH where NAMESPACE_ID = ?");
			del.setString(1, namespaceId);
			del.executeUpdate();
			PreparedStatement ins = cn.prepareStatement("insert into DTS_CLASSIFIER_GRAPH (NAMESPACE_ID, SERIALIZED_CLASSIFIER) values (?, ?)");
			ins.setString(1, namespaceId);
			ins.setBytes(2, bytes.toByteArray());
			ins.executeUpdate();
			return file;
		}
	}
}
