/*
 * Replacement of the maker's classifier library (com.eltelor.classifier): a small working stand-in,
 * a structural-subsumption classifier for Ontylog-style definitions.
 */
package com.eltelor.classifier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Classifies the concepts of its local space against its base concepts and against each other.
 */
public class Classifier implements Serializable {
	private OntylogSchema fSchema;
	private HashMap fConcepts;
	private transient LocalClassifierSpace fLocalSpace;
	private transient EqErrorHandler fEqErrorHandler;
	private transient CycleErrorHandler fCycleErrorHandler;
	private transient HashMap fNormalForms;

	/**
	 * @param schema - the role types
	 * @param concepts - the base concepts by gid
	 */
	public Classifier(OntylogSchema schema, HashMap concepts) {
		fSchema = schema;
		fConcepts = concepts;
	}

	public void setEqErrorHandler(EqErrorHandler handler) {
		fEqErrorHandler = handler;
	}

	public void setCycleErrorHandler(CycleErrorHandler handler) {
		fCycleErrorHandler = handler;
	}

	public OntylogSchema getSchema() {
		return fSchema;
	}

	public LocalClassifierSpace getLocalSpace() {
		if (fLocalSpace == null) {
			fLocalSpace = new LocalClassifierSpace();
		}
		return fLocalSpace;
	}

	/** @return the base concept of that gid, or null */
	public SemConcept getConcept(Integer gid) {
		return (SemConcept) fConcepts.get(gid);
	}

	public void clearLocalClassifierSpace() {
		getLocalSpace().getConcepts().clear();
	}

	public void classifyLocalClassifierSpace(ProgressReporter reporter) {
		Map local = getLocalSpace().getConcepts();
		reporter.beginTask("Classifying", local.size());
		fNormalForms = new HashMap();
		HashMap done = new HashMap();
		boolean cycles = false;
		for (Iterator i = local.values().iterator(); i.hasNext();) {
			cycles |= findCycles((SemConcept) i.next(), new ArrayList(), done, local);
		}
		if (cycles) {
			reporter.done();
			return;
		}
		ArrayList all = new ArrayList(fConcepts.values());
		all.addAll(local.values());
		for (Iterator i = local.values().iterator(); i.hasNext();) {
			SemConcept c = (SemConcept) i.next();
			reporter.subTask(c.gid().toString());
			ArrayList sups = new ArrayList();
			ArrayList subs = new ArrayList();
			for (Iterator j = all.iterator(); j.hasNext();) {
				SemConcept d = (SemConcept) j.next();
				if (d == c) {
					continue;
				}
				boolean up = subsumes(d, c);
				boolean down = subsumes(c, d);
				if (up && down) {
					if ((!local.containsKey(d.gid()) || c.gid().intValue() < d.gid().intValue()) && fEqErrorHandler != null) {
						fEqErrorHandler.handleEq(c.gid().intValue(), d.gid().intValue());
					}
				} else if (up) {
					sups.add(d);
				} else if (down) {
					subs.add(d);
				}
			}
			c.fDirSups = outermost(sups, false);
			c.fDirSubs = outermost(subs, true);
			c.fCompRoles = compRoles(c);
			reporter.worked(1);
		}
		reporter.done();
	}

	/**
	 * Reports each cycle of local concepts through defining parents or role values once.
	 * @return whether a cycle was found
	 */
	private boolean findCycles(SemConcept c, ArrayList path, HashMap done, Map local) {
		if (!local.containsKey(c.gid()) || done.containsKey(c.gid())) {
			return false;
		}
		for (int i = 0; i < path.size(); i++) {
			if (((Object[]) path.get(i))[0] == c) {
				ArrayList cycle = new ArrayList();
				for (int j = i; j < path.size(); j++) {
					cycle.add(((Object[]) path.get(j)).clone());
				}
				if (fCycleErrorHandler != null) {
					fCycleErrorHandler.handleCycle(cycle);
				}
				return true;
			}
		}
		boolean found = false;
		Object[] step = new Object[] { c, Integer.valueOf(-1) };
		path.add(step);
		for (Iterator i = c.getDefSups().iterator(); i.hasNext();) {
			found |= findCycles((SemConcept) i.next(), path, done, local);
		}
		for (Iterator i = c.getDefRoles().iterator(); i.hasNext();) {
			SemRole r = (SemRole) i.next();
			step[1] = Integer.valueOf(r.getId());
			found |= findCycles(r.getValue(), path, done, local);
		}
		path.remove(path.size() - 1);
		done.put(c.gid(), c);
		return found;
	}

	/**
	 * @return the concepts of the list that no other of it subsumes (most specific),
	 * or with general set, that no other of it is subsumed by
	 */
	private ArrayList outermost(ArrayList concepts, boolean general) {
		ArrayList result = new ArrayList();
		for (Iterator i = concepts.iterator(); i.hasNext();) {
			SemConcept a = (SemConcept) i.next();
			boolean inner = false;
			for (Iterator j = concepts.iterator(); j.hasNext() && !inner;) {
				SemConcept b = (SemConcept) j.next();
				inner = b != a && (general ? subsumes(b, a) : subsumes(a, b));
			}
			if (!inner) {
				result.add(a);
			}
		}
		return result;
	}

	/**
	 * @return whether d subsumes c
	 */
	private boolean subsumes(SemConcept d, SemConcept c) {
		if (d.getKind() != c.getKind()) {
			return false;
		}
		if (d == c || toldAncestors(c).contains(d)) {
			return true;
		}
		if (d.isPrimitive()) {
			return false;
		}
		for (Iterator i = d.getDefSups().iterator(); i.hasNext();) {
			if (!subsumes((SemConcept) i.next(), c)) {
				return false;
			}
		}
		Collection groupsOfC = groups(normalForm(c)).values();
		for (Iterator i = groups(d.getDefRoles()).values().iterator(); i.hasNext();) {
			ArrayList group = (ArrayList) i.next();
			boolean matched = false;
			for (Iterator j = groupsOfC.iterator(); j.hasNext() && !matched;) {
				ArrayList candidate = (ArrayList) j.next();
				matched = (!isGrouped(group) || isGrouped(candidate)) && covers(candidate, group);
			}
			if (!matched) {
				return false;
			}
		}
		return true;
	}

	private LinkedHashSet toldAncestors(SemConcept c) {
		LinkedHashSet result = new LinkedHashSet();
		ArrayList todo = new ArrayList(c.getDefSups());
		while (!todo.isEmpty()) {
			SemConcept sup = (SemConcept) todo.remove(0);
			if (result.add(sup)) {
				todo.addAll(sup.getDefSups());
			}
		}
		return result;
	}

	/**
	 * @return the roles of c and of its told ancestors, in order of the concept that states them
	 * and by role group, with what right identities add after the role that they follow;
	 * each is worked out once a classification
	 */
	private ArrayList normalForm(SemConcept c) {
		ArrayList result = (ArrayList) fNormalForms.get(c);
		if (result != null) {
			return result;
		}
		result = new ArrayList();
		ArrayList concepts = new ArrayList(toldAncestors(c));
		concepts.add(0, c);
		for (Iterator i = concepts.iterator(); i.hasNext();) {
			ArrayList roles = new ArrayList(((SemConcept) i.next()).getDefRoles());
			roles.sort(Comparator.comparingInt(SemRole::getRoleGroup));
			for (Iterator j = roles.iterator(); j.hasNext();) {
				SemRole r = (SemRole) j.next();
				result.add(r);
				Integer rightId = fSchema.getRightIdentity(r.getId());
				if (rightId == null) {
					continue;
				}
				for (Iterator k = normalForm(r.getValue()).iterator(); k.hasNext();) {
					SemRole s = (SemRole) k.next();
					if (fSchema.isSubRole(s.getId(), rightId.intValue())) {
						result.add(new SemRole(Integer.valueOf(r.getSemConId()), r.getId(), r.getModifier(), s.getValue(),
								Integer.toString(r.getRoleGroup())));
					}
				}
			}
		}
		fNormalForms.put(c, result);
		return result;
	}

	/**
	 * @return the roles by group: one list a role group of a stating concept, and one a role
	 * that is ungrouped
	 */
	private LinkedHashMap groups(ArrayList roles) {
		LinkedHashMap result = new LinkedHashMap();
		for (int i = 0; i < roles.size(); i++) {
			SemRole r = (SemRole) roles.get(i);
			Object key = r.getRoleGroup() > 0 ? r.getSemConId() + ":" + r.getRoleGroup() : Integer.valueOf(i);
			ArrayList group = (ArrayList) result.get(key);
			if (group == null) {
				result.put(key, group = new ArrayList());
			}
			group.add(r);
		}
		return result;
	}

	private boolean isGrouped(ArrayList group) {
		return ((SemRole) group.get(0)).getRoleGroup() > 0;
	}

	/**
	 * @return whether each role of general is matched by a role of specific
	 */
	private boolean covers(ArrayList specific, ArrayList general) {
		for (Iterator i = general.iterator(); i.hasNext();) {
			SemRole r = (SemRole) i.next();
			boolean matched = false;
			for (Iterator j = specific.iterator(); j.hasNext() && !matched;) {
				SemRole s = (SemRole) j.next();
				matched = fSchema.isSubRole(s.getId(), r.getId()) && s.getModifier() == r.getModifier()
						&& subsumes(r.getValue(), s.getValue());
			}
			if (!matched) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return copies of the roles of c's normal form less the groups and roles that another
	 * of its groups or roles makes redundant
	 */
	private ArrayList compRoles(SemConcept c) {
		ArrayList groups = new ArrayList(groups(normalForm(c)).values());
		ArrayList result = new ArrayList();
		for (int i = 0; i < groups.size(); i++) {
			ArrayList a = (ArrayList) groups.get(i);
			boolean redundant = false;
			for (int j = 0; j < groups.size() && !redundant; j++) {
				ArrayList b = (ArrayList) groups.get(j);
				redundant = j != i && (!isGrouped(a) || isGrouped(b)) && covers(b, a) && (j < i || !covers(a, b));
			}
			for (Iterator k = a.iterator(); k.hasNext() && !redundant;) {
				SemRole r = (SemRole) k.next();
				result.add(new SemRole(Integer.valueOf(r.getSemConId()), r.getId(), r.getModifier(), r.getValue(),
						Integer.toString(r.getRoleGroup())));
			}
		}
		return result;
	}
}
