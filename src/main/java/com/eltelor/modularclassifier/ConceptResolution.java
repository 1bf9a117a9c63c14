/*
 * Defines lookups that translate between the numeric gids the classifier works with and the names,
 * codes or ids that callers use for concepts, kinds and roles. The fRefBy setting picks which of
 * the three identifier forms these lookups accept and return. Namespaced identifiers are built as
 * the namespace id, a colon, then the identifier. Because fRefBy is transient, it must be set
 * again through setRefBy after an implementation is read back from serialized form.
 */
package com.eltelor.modularclassifier;

import com.eltelor.classifier.OntylogSchema;

import java.io.Serializable;

public abstract class ConceptResolution implements Serializable{
	/**
	 * Holds CODE, NAME or ID; lookups compare it ignoring case, so "name" also selects names.
	 */
	transient String fRefBy;
	static final String CODE = "CODE";
	static final String NAME = "NAME";
	static final String ID = "ID";
	
	String fNamespaceID;
	String fExtensionNamespaceID;
	
	public String getNamespaceID(){ 
		return fNamespaceID; 
	}
	
	public String getExtensionNamespaceID() {
		return fExtensionNamespaceID;
	}
	
	public void setRefBy(String val) {
		fRefBy = val;
	}
	
	public void setNamespaceID(String val) {
		fNamespaceID = val;
	}
	
	public void setExtensionNamespaceID(String val) {
		fExtensionNamespaceID = val;
	}
	/**
	 * Example: namespace "7" and "Foo" give "7:Foo"; a null part appears as the text null.
	 */
	public static String prependNamespace(String namespaceID, String origString) {
		return namespaceID+":"+origString;
	}
	
	public abstract String getKindForConceptGid(String gid) throws Exception;
	public abstract String getKindForGid(String gid) throws Exception;
	public abstract String getDomainForRole(String argName) throws Exception;
	public abstract String getRangeForRole(String argName) throws Exception;
	public abstract String getRoleForGid(String gid) throws Exception;
	public abstract String getGidForRole(String argName) throws Exception;
	public abstract String getGidForConcept (String argName) throws Exception;
	public abstract String getIdentifierForConceptGid(String conceptGid) throws Exception;
	public abstract String getIdForRoleMod(String argName);
	public abstract String getNameForRoleMod(String argName);
	public abstract String getGidForKind(String kind) throws Exception;
	public abstract int getStartingConceptGID();
	public abstract int getStartingRoleGID();
	public abstract void setSchema(OntylogSchema argSchema);
	public abstract void addExtensionConcept(String gid, String identifier, String kind, String namespaceID) throws Exception;
	public abstract void addExtensionRoleType(String gid, String identifier, String namespaceID) throws Exception;
	public abstract void removeRoleType(String gid, String identifier, String namespaceID) throws Exception;
	
}
