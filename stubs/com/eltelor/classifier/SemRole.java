/*
 * Replacement of the maker's classifier library (com.eltelor.classifier): a small working stand-in.
 */
package com.eltelor.classifier;

import java.io.Serializable;

/**
 * A role stated by a concept: role type, modifier, value concept and role group (0: ungrouped).
 */
public class SemRole implements Serializable {
	private int fSemConId;
	private int fId;
	private int fModifier;
	private SemConcept fValue;
	private int fRoleGroup;

	public SemRole(Integer conceptGid, int roleGid, int modifierId, SemConcept value, String roleGroup) {
		fSemConId = conceptGid.intValue();
		fId = roleGid;
		fModifier = modifierId;
		fValue = value;
		fRoleGroup = Integer.parseInt(roleGroup);
	}

	public int getSemConId() {
		return fSemConId;
	}

	public int getId() {
		return fId;
	}

	public int getModifier() {
		return fModifier;
	}

	public SemConcept getValue() {
		return fValue;
	}

	public int getRoleGroup() {
		return fRoleGroup;
	}

	public void setRoleGroup(int roleGroup) {
		fRoleGroup = roleGroup;
	}
}
