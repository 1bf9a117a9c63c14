/*
 * Replacement of the maker's classifier library (com.eltelor.classifier): a small working stand-in.
 */
package com.eltelor.classifier;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The role types (parent, domain and range kind gids, right identity) and the role modifiers.
 */
public class OntylogSchema implements Serializable {
	private static final List MODIFIERS = Arrays.asList(new String[] { "some", "all", "poss" });

	private HashMap fParents = new HashMap();
	private HashMap fDomains = new HashMap();
	private HashMap fRanges = new HashMap();
	private HashMap fRightIds = new HashMap();

	public void addRoleType(String name, int gid, int parentGid, int domainKindGid, int rangeKindGid) {
		addRoleType(name, gid, domainKindGid, rangeKindGid);
		fParents.put(Integer.valueOf(gid), Integer.valueOf(parentGid));
	}

	public void addRoleType(String name, int gid, int domainKindGid, int rangeKindGid) {
		Integer key = Integer.valueOf(gid);
		fDomains.put(key, Integer.valueOf(domainKindGid));
		fRanges.put(key, Integer.valueOf(rangeKindGid));
	}

	public void setRightIdentity(Integer roleGid, int rightRoleGid) {
		fRightIds.put(roleGid, Integer.valueOf(rightRoleGid));
	}

	/** @return the gid of the role type's right identity, or null */
	public Integer getRightIdentity(int roleGid) {
		return (Integer) fRightIds.get(Integer.valueOf(roleGid));
	}

	public void removeRoleType(int gid) {
		Integer key = Integer.valueOf(gid);
		fParents.remove(key);
		fDomains.remove(key);
		fRanges.remove(key);
		fRightIds.remove(key);
	}

	public int getRoleDomain(int gid) {
		return ((Integer) fDomains.get(Integer.valueOf(gid))).intValue();
	}

	public int getRoleRange(int gid) {
		return ((Integer) fRanges.get(Integer.valueOf(gid))).intValue();
	}

	/** @return whether role type sub is role type sup or below it in the role hierarchy */
	public boolean isSubRole(int sub, int sup) {
		for (Integer r = Integer.valueOf(sub); r != null; r = (Integer) fParents.get(r)) {
			if (r.intValue() == sup) {
				return true;
			}
		}
		return false;
	}

	public int getIdForMod(String name) {
		return MODIFIERS.indexOf(name);
	}

	public String getNameForMod(int id) {
		return (String) MODIFIERS.get(id);
	}
}
