package com.galvotor.core.interfaces;

/**
 * Callback for an activity's resume, with no arguments passed.
 */
public interface ActivityListener {
	/**
	 * Called when an activity has resumed.
	 */
	public void onResume();
}
