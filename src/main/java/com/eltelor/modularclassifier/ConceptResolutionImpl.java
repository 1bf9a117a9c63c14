/*
 * Builds in-memory maps between classifier gids and the name, id or code of concepts, kinds and
 * roles, loading them from the dl_concept, dl_kind and dl_role_def tables, and answers lookups
 * from those maps. CreateResolutionStore fills every map, records one past the highest concept and
 * role gids, and writes the object to a file. Queries then pick a map by fRefBy, while domain,
 * range and modifier questions go through the attached schema. Concept and role keys carry a
 * namespace prefix and kind keys do not. The add and remove methods change the maps afterwards for
 * extension concepts and role types.
 */
package com.eltelor.modularclassifier;

import com.eltelor.classifier.OntylogSchema;
import com.eltelor.common.sql.SQL;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

public class ConceptResolutionImpl extends ConceptResolution implements Serializable{	
	/**
	 * Not serialized, so setSchema must be called on a deserialized instance before
	 * getDomainForRole, getRangeForRole or the role-modifier methods, which dereference it.
	 */
	transient OntylogSchema fSchema; //used to get role domain/range and modifier info
	/**
	 * The array order differs from the kind and role arrays: index 1 is the id, index 2 the code
	 * and index 3 the kind gid as a string.
	 */
	HashMap fConceptGidToNameKindMap; //maps gid to [name,id,code,kind gid]
	HashMap fConceptNameToGidMap; //maps name to gid
	HashMap fConceptIDToGidMap; //maps ID to gid
	HashMap fConceptCodeToGidMap; //maps code to gid
	HashMap fKindNameToGidMap; //maps name to gid
	HashMap fKindIDToGidMap; //map kind id to gid
	HashMap fKindCodeToGidMap; //maps kind code to gid
	HashMap fKindGidToNameCodeIdMap; //maps gid to [name, code, kind id] *actually arrays of strings
	HashMap fRoleNameToGidMap; //maps role name to gid
	HashMap fRoleIDToGidMap; //maps role ID to gid
	HashMap fRoleCodeToGidMap; //maps role code to gid
	HashMap fRoleGidToNameCodeIdMap; //maps gid to [name, code, id] *actually arrays of strings
	/**
	 * One more than the highest gid read from dl_concept, or 0 if that table had no rows.
	 */
	int fStartingConceptGID;
	int fStartingRoleGID;
	
	public ConceptResolutionImpl() {
		
		// Runs only for newly built objects; deserialization skips this constructor, so the
		// transient fRefBy stays null until setRefBy is called.
		fRefBy = NAME;
	}
	
	public void setSchema(OntylogSchema argSchema) {
		fSchema = argSchema;
	}
	
	public int getStartingRoleGID() {
		return fStartingRoleGID;
	}

	//returns Kind, in current format specified by refBy
	public String getKindForGid(String gid) throws Exception {
		// An unmapped gid leaves the array null, and indexing it throws NullPointerException; a
		// refBy value outside the three constants returns null.
		String[] nameCodeId = (String[])fKindGidToNameCodeIdMap.get(gid);
		String retString = null;
		if(fRefBy.equalsIgnoreCase(NAME))
			retString = nameCodeId[0];
		else if(fRefBy.equalsIgnoreCase(CODE))
			retString = nameCodeId[1];
		else if(fRefBy.equalsIgnoreCase(ID))
			retString = nameCodeId[2];
		
		return retString;
	}

	//QUERY returns domain Kind for reference by string
	public String getDomainForRole(String argName) throws Exception {	
	
		
		// thisGid stays null when the role is unknown or refBy matches no constant, and parseInt
		// then rejects the null.
		String thisGid = null;
		if(fRefBy.equalsIgnoreCase(NAME))
			thisGid = (String)fRoleNameToGidMap.get(argName);
		else if(fRefBy.equalsIgnoreCase(CODE))
			thisGid = (String)fRoleCodeToGidMap.get(argName);
		else if(fRefBy.equalsIgnoreCase(ID))
			thisGid = (String)fRoleIDToGidMap.get(argName);
		
		String domainGid = Integer.toString(fSchema.getRoleDomain(Integer.parseInt(thisGid))); //can throw NumberFormatException
		
		// The schema returns a kind gid, which is rendered back in the current refBy form; for
		// example, a domain of 3 returns the name, code or id stored under kind "3".
		return getKindForGid(domainGid);
	}

	public String getRangeForRole(String argName) throws Exception {	
		String thisGid = null;
		if(fRefBy.equalsIgnoreCase(NAME))
			thisGid = (String)fRoleNameToGidMap.get(argName);
		else if(fRefBy.equalsIgnoreCase(CODE))
			thisGid = (String)fRoleCodeToGidMap.get(argName);
		else if(fRefBy.equalsIgnoreCase(ID))
			thisGid = (String)fRoleIDToGidMap.get(argName);
		
		// Same lookup as getDomainForRole, but it resolves the role's range kind.
		String rangeGid = Integer.toString(fSchema.getRoleRange(Integer.parseInt(thisGid))); 
		
		return getKindForGid(rangeGid);
	}

	//QUERY
	public String getGidForKind(String kind) throws Exception {
		// Kind keys have no namespace prefix, unlike concept and role keys; the "0" default
		// survives only when refBy matches none of the constants.
		String gid = "0";
		if(fRefBy.equalsIgnoreCase(NAME))
			gid = (String)fKindNameToGidMap.get(kind);
		else if(fRefBy.equalsIgnoreCase(ID))
			gid = (String)fKindIDToGidMap.get(kind);
		else if(fRefBy.equalsIgnoreCase(CODE))
			gid = (String)fKindCodeToGidMap.get(kind);
		
		if(gid==null)
			throw new Exception("No kind found with identifier: "+kind);
		else
			return gid;
	}
	
	//QUERY returns kind for concept gid
	public String getKindForConceptGid(String gid) throws Exception {
		
		// Index 3 holds the kind gid, which getKindForGid renders in the current refBy form.
		String[] vals = (String[])fConceptGidToNameKindMap.get(gid);
		
		if(vals == null)
			throw new Exception("No concept found with id: "+gid);
		
		return getKindForGid(vals[3]);
	}
	
	//returns Role, in current format specified by refBy
	public String getRoleForGid(String gid) throws Exception {
		// The array order is [name, code, id]; an unmapped gid throws NullPointerException when
		// indexed.
		String[] nameCodeId = (String[])fRoleGidToNameCodeIdMap.get(gid);
		String retString = null;
		if(fRefBy.equalsIgnoreCase(NAME))
			retString = nameCodeId[0];
		else if(fRefBy.equalsIgnoreCase(CODE))
			retString = nameCodeId[1];
		else if(fRefBy.equalsIgnoreCase(ID))
			retString = nameCodeId[2];
		
		return retString;
	}
	
	//QUERY
	public String getGidForRole(String argName) throws Exception {
		// Role keys include the namespace prefix, so a caller passes for example "7:Foo" rather
		// than "Foo".
		String gid = null;
		if(fRefBy.equalsIgnoreCase(NAME))
			gid = (String)fRoleNameToGidMap.get(argName);
		else if(fRefBy.equalsIgnoreCase(CODE))
			gid = (String)fRoleCodeToGidMap.get(argName);
		else if(fRefBy.equalsIgnoreCase(ID))
			gid = (String)fRoleIDToGidMap.get(argName);
		
		if(gid==null)
			throw new Exception("No role found with identifier: "+argName);
		else
			return gid;
	}
	
	//QUERY
	public String getGidForConcept(String argName) throws Exception {
		
		// Concept keys are namespaced the same way as role keys, and an unknown key or an
		// unmatched refBy ends in the exception below.
		String gid = null;
		if(fRefBy.equalsIgnoreCase(NAME))
			gid = (String)fConceptNameToGidMap.get(argName);
		else if(fRefBy.equalsIgnoreCase(ID))
			gid = (String)fConceptIDToGidMap.get(argName);
		else if(fRefBy.equalsIgnoreCase(CODE))
			gid =(String)fConceptCodeToGidMap.get(argName);
		
		if(gid==null)
			throw new Exception("No concept found with identifier: "+argName);
		else
			return gid;
	}
	
	public String getIdentifierForConceptGid(String argGid) throws Exception {
		String[] vals = (String[])fConceptGidToNameKindMap.get(argGid);
		
		if(vals == null) {
			throw new Exception("No concept found with gid: "+argGid);
		}
		
		String retString = null;
		// Index 1 is the id and index 2 the code here, following the concept array order rather
		// than the kind and role order.
		if(fRefBy.equalsIgnoreCase(NAME))
			retString = vals[0];
		else if(fRefBy.equalsIgnoreCase(ID))
			retString = vals[1];
		else if(fRefBy.equalsIgnoreCase(CODE))
			retString = vals[2];
		
		return retString;
	}
	
	public String getIdForRoleMod(String argName) {
		// fSchema must be set first; the schema's numeric modifier id is returned as a decimal
		// string.
		return Integer.toString(fSchema.getIdForMod(argName));
	}
	public String getNameForRoleMod(String argName) {
		// argName must be a decimal number, or parseInt throws NumberFormatException.
		return fSchema.getNameForMod(Integer.parseInt(argName));
	}
	
	public int getStartingConceptGID() {
		return fStartingConceptGID;
	}
	

	public void addExtensionRoleType(String gid, String identifier, String namespaceID) throws Exception {
		// Only the map for the current refBy gets the namespaced key, so the new role resolves by
		// identifier only while refBy keeps that value.
		if(fRefBy.equalsIgnoreCase(NAME)) {
			fRoleNameToGidMap.put(ConceptResolution.prependNamespace(namespaceID, identifier), gid);
		}
		else if(fRefBy.equalsIgnoreCase(ID)) {
			fRoleIDToGidMap.put(ConceptResolution.prependNamespace(namespaceID, identifier), gid);
		}
		else if(fRefBy.equalsIgnoreCase(CODE)) {
			fRoleCodeToGidMap.put(ConceptResolution.prependNamespace(namespaceID, identifier), gid);
		}
		
		// All three slots hold the bare identifier without its namespace, so getRoleForGid returns
		// it whichever form is selected.
		fRoleGidToNameCodeIdMap.put(gid, new String[]{identifier, identifier, identifier});
	}

	public void removeRoleType(String gid, String identifier, String namespaceID) throws Exception {
		// Removes the key from all three maps regardless of refBy, covering an entry added under
		// any setting.
		fRoleNameToGidMap.remove(ConceptResolution.prependNamespace(namespaceID, identifier));
		fRoleIDToGidMap.remove(ConceptResolution.prependNamespace(namespaceID, identifier));
		fRoleCodeToGidMap.remove(ConceptResolution.prependNamespace(namespaceID, identifier));	
		
		fRoleGidToNameCodeIdMap.remove(gid);
	}
	

	public void addExtensionConcept(String gid, String identifier, String kind, String namespaceID) throws Exception {
		// As with extension roles, only the map matching the current refBy receives the namespaced
		// identifier.
		if(fRefBy.equalsIgnoreCase(NAME))
			fConceptNameToGidMap.put(ConceptResolution.prependNamespace(namespaceID, identifier), gid);
		else if(fRefBy.equalsIgnoreCase(ID))
			fConceptIDToGidMap.put(ConceptResolution.prependNamespace(namespaceID, identifier), gid);
		else if(fRefBy.equalsIgnoreCase(CODE))
			fConceptCodeToGidMap.put(ConceptResolution.prependNamespace(namespaceID, identifier), gid);
		
		// kind must resolve in the current refBy form with no namespace; otherwise getGidForKind
		// throws after the identifier entry above is already stored.
		String kindGid = getGidForKind(kind);
		
		fConceptGidToNameKindMap.put(gid, new String[]{identifier,identifier, identifier, kindGid}); //only maps one of the referencing options. 
	}
	
	public static ConceptResolution CreateResolutionStore(String server, String user, String password, int port, String ontologyName, String argNamespaceID, String serializeObjPath) throws Exception {
		
		ConceptResolutionImpl thisObj = new ConceptResolutionImpl();
		
		// Tracks the highest gid seen; starting at -1 makes an empty table give 0 after the
		// increment.
		int maxGid = -1;
		
		Connection conn = SQL.getConnection(server, user, password, port, ontologyName);

		Statement stmt = conn.createStatement();
		String sql = "Select dl_concept.gid, dl_concept.id, dl_concept.code, dl_concept.name, dl_concept.kind_gid from dl_concept";
		
		ResultSet rs = stmt.executeQuery(sql);
		
		thisObj.fConceptNameToGidMap = new HashMap(1000);
		thisObj.fConceptGidToNameKindMap = new HashMap(1000);
		thisObj.fConceptIDToGidMap = new HashMap(1000);
		thisObj.fConceptCodeToGidMap = new HashMap(1000);
		
		int id = -1;
		String code = null;
		String name = null;
		int kindID = -1;
		int gid = -1;
		
		// A later row whose namespaced name, id or code repeats an earlier one replaces that key's
		// gid.
		while(rs.next()) {
			gid = rs.getInt(1);
			String gidString = Integer.toString(gid);
			id = rs.getInt(2);
			String tmpID = Integer.toString(id);
			code = rs.getString(3);
			name = rs.getString(4);
			kindID = rs.getInt(5);
			String tmpKindID = Integer.toString(kindID);
			
			// The order [name, id, code, kind gid] matches the indexes read by
			// getIdentifierForConceptGid and getKindForConceptGid.
			String[] tmpArray = {name, tmpID, code, tmpKindID};
			
			thisObj.fConceptGidToNameKindMap.put(gidString, tmpArray);
			thisObj.fConceptNameToGidMap.put(prependNamespace(argNamespaceID, name), gidString);
			thisObj.fConceptIDToGidMap.put(prependNamespace(argNamespaceID, tmpID), gidString);
			thisObj.fConceptCodeToGidMap.put(prependNamespace(argNamespaceID, code), gidString);
			
			if(gid > maxGid)
				maxGid = gid;	
		}
		
		// Example: concept gids 1 to 57 give a starting concept gid of 58.
		maxGid += 1;
		thisObj.fStartingConceptGID = maxGid;
		
		thisObj.fKindNameToGidMap = new HashMap(10);
		thisObj.fKindIDToGidMap = new HashMap(10);
		thisObj.fKindCodeToGidMap = new HashMap(10);
		thisObj.fKindGidToNameCodeIdMap = new HashMap(10);
		
		sql = "Select dl_kind.name, dl_kind.id, dl_kind.code, dl_kind.gid from dl_kind";
		
		// Under JDBC rules, running a new query on the same Statement closes the previous
		// ResultSet, so the concept loop must finish before this call.
		rs = stmt.executeQuery(sql);
		
		name = null;
		code = null;
		String tmpID = null;
		String tmpGid = null;
		
		while(rs.next()) {
			name = rs.getString(1);
			tmpID = Integer.toString(rs.getInt(2));
			code = rs.getString(3);
			tmpGid = Integer.toString(rs.getInt(4));
			
			// Kinds are keyed without a namespace prefix, which matches how getGidForKind looks
			// them up.
			thisObj.fKindNameToGidMap.put(name, tmpGid);
			thisObj.fKindIDToGidMap.put(tmpID, tmpGid);
			thisObj.fKindCodeToGidMap.put(code, tmpGid);
			thisObj.fKindGidToNameCodeIdMap.put(tmpGid, new String[]{name, code, tmpID});
			
		}
		
		// Reset so that role gids are measured apart from concept gids.
		maxGid = -1;
		
		thisObj.fRoleNameToGidMap = new HashMap(10);
		thisObj.fRoleIDToGidMap = new HashMap(10);
		thisObj.fRoleCodeToGidMap = new HashMap(10);
		thisObj.fRoleGidToNameCodeIdMap = new HashMap(10);
		
		sql = "Select dl_role_def.name, dl_role_def.id, dl_role_def.code, dl_role_def.gid from dl_role_def";
		
		rs = stmt.executeQuery(sql);
		
		id = -1;
		gid = -1;
		name = null;
		code = null;
		tmpGid = null;
		tmpID = null;
		
		while(rs.next()) {			
			name = rs.getString(1);
			tmpID = Integer.toString(rs.getInt(2));
			code = rs.getString(3);
			gid = rs.getInt(4);
			tmpGid = Integer.toString(gid);
			
			thisObj.fRoleNameToGidMap.put(prependNamespace(argNamespaceID, name), tmpGid);
			thisObj.fRoleIDToGidMap.put(prependNamespace(argNamespaceID, tmpID), tmpGid);
			thisObj.fRoleCodeToGidMap.put(prependNamespace(argNamespaceID, code), tmpGid);
			// Role arrays are [name, code, id], the order getRoleForGid indexes.
			thisObj.fRoleGidToNameCodeIdMap.put(tmpGid, new String[]{name, code, tmpID});
			
			if(gid > maxGid)
				maxGid = gid;
		}
		maxGid += 1;
		thisObj.fStartingRoleGID = maxGid;
		
		rs.close();
		stmt.close();
		conn.close();
				
		// Writes to a file named conceptres inside the given directory; the transient fRefBy and
		// fSchema are left out of it.
		ObjectOutputStream objOut = new ObjectOutputStream(new FileOutputStream(serializeObjPath+File.separator+"conceptres"));
		objOut.writeObject(thisObj);
		objOut.close();
		
		return thisObj;
	}

}
