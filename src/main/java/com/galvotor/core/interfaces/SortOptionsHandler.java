/*
 * Callback that receives the chosen sort option as an integer.
 */
package com.galvotor.core.interfaces;

public interface SortOptionsHandler {
	public void handleSortSelection(int whichButton);
}
