package com.galvotor.core.interfaces;

import android.content.DialogInterface;

/**
 * Callback fired by a dialog confirming a user action and providing the result of that confirming.
 */
public interface ConfirmationDialogHandler {
	/**
	 * Fired when the confirmation is positive (typically a selection of "yes" or "accept")
	 * @param dialog	The dialog performing the confirmation
	 * @param which		The index of the dialog option clicked through
	 */
	public void onPositiveConfirmation(DialogInterface dialog, int which);
	
	/**
	 * Fired when the confirmation is negative (typically a selection of "no" or "decline")
	 * @param dialog	The dialog performing the confirmation
	 * @param which		The index of the dialog option clicked through
	 */
	public void onNegativeConfirmation(DialogInterface dialog, int which);
}
