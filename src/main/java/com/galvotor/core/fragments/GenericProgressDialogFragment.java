/*
 * Shows a spinner dialog with a caller-chosen message; newInstance stores the message in the
 * arguments and sets whether the user may dismiss it, and onCreateDialog builds the dialog from
 * those arguments.
 */
package com.galvotor.core.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

/**
 * An indeterminate progress dialog whose message comes from the arguments. Whoever shows it hides
 * it again by its tag.
 */
public class GenericProgressDialogFragment extends SherlockDialogFragment {
  private static final String TAG = "GenericProgressDialogFragment";

  public static final String MESSAGE = "message";

  /**
   * The message goes into the arguments, not a field, because the platform recreates the fragment
   * with the no-argument constructor and restores only its arguments.
   */
  public static GenericProgressDialogFragment newInstance(String message, boolean cancelable) {
    GenericProgressDialogFragment f = new GenericProgressDialogFragment();

    Bundle args = new Bundle();
    args.putString(MESSAGE, message);
    f.setArguments(args);
    // When false, back and outside touches cannot close the dialog.
    f.setCancelable(cancelable);

    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    ProgressDialog dialog = new ProgressDialog(getActivity());
    dialog.setMessage(getArguments().getString(MESSAGE));
    // Indeterminate, so it shows motion with no progress value.
    dialog.setIndeterminate(true);

    return dialog;
  }
}
