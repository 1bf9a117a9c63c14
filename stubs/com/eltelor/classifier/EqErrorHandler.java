/*
 * Replacement of the maker's classifier library (com.eltelor.classifier): a small working stand-in.
 */
package com.eltelor.classifier;

/**
 * Told of each pair of equivalent concepts that a classification finds.
 */
public interface EqErrorHandler {
	public void handleEq(int gid1, int gid2);
}
