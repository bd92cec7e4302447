/*
 * Declares a dialog fragment that adds nothing beyond a log tag constant.
 */
package com.galvotor.core.fragments;

import com.actionbarsherlock.app.SherlockDialogFragment;

public class BenefitsDialogFragment extends SherlockDialogFragment
{
	private final static String TAG = "BenefitsDialogFragment";
}
