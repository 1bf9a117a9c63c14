/*
 * Replacement of the maker's classifier library (com.eltelor.classifier): a small working stand-in.
 */
package com.eltelor.classifier;

/**
 * Told of the progress of a classification.
 */
public interface ProgressReporter {
	public void beginTask(String taskName, int totalWorkUnits);
	public void done();
	public void subTask(String subTaskName);
	public void worked(int workUnits);
}
