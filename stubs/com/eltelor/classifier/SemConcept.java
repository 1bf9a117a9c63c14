/*
 * Replacement of the maker's classifier library (com.eltelor.classifier): a small working stand-in.
 */
package com.eltelor.classifier;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A concept: its kind, primitive flag and definition, and, once classified, its place.
 */
public class SemConcept implements Serializable {
	public static Classifier classifier;

	private Integer fGid;
	private int fKind;
	private boolean fPrimitive;
	private ArrayList fDefSups = new ArrayList();
	private ArrayList fDefRoles = new ArrayList();
	ArrayList fDirSups = new ArrayList();
	ArrayList fDirSubs = new ArrayList();
	ArrayList fCompRoles = new ArrayList();

	public SemConcept(Integer gid) {
		fGid = gid;
	}

	public Integer gid() {
		return fGid;
	}

	public void addDefSup(SemConcept sup) {
		fDefSups.add(sup);
	}

	public void addDefRole(SemRole role) {
		fDefRoles.add(role);
	}

	public void setPrimitive(boolean primitive) {
		fPrimitive = primitive;
	}

	public boolean isPrimitive() {
		return fPrimitive;
	}

	public void setKind(int kindGid) {
		fKind = kindGid;
	}

	int getKind() {
		return fKind;
	}

	public ArrayList getDefSups() {
		return fDefSups;
	}

	public ArrayList getDefRoles() {
		return fDefRoles;
	}

	/** @return the most specific subsumers found by the last classification */
	public ArrayList getDirSups() {
		return fDirSups;
	}

	/** @return the most general subsumees found by the last classification */
	public ArrayList getDirSubs() {
		return fDirSubs;
	}

	/** @return the roles of the normal form that no other of its roles makes redundant */
	public ArrayList getCompRoles() {
		return fCompRoles;
	}
}
