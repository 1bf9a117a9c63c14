/*
 * Replacement of the maker's classifier library (com.eltelor.classifier): a small working stand-in.
 */
package com.eltelor.classifier;

import java.util.ArrayList;

/**
 * Told of each cycle that a classification finds.
 */
public interface CycleErrorHandler {
	/**
	 * @param cycle - an Object[]{SemConcept, Integer} for each concept on the cycle, the Integer
	 * being the gid of the role that leads on to the next concept, or -1 for a parent link
	 */
	public void handleCycle(ArrayList cycle);
}
