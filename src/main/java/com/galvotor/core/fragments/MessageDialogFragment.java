package com.galvotor.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galvotor.core.R;

/**
 * Settings' support dialog: a title, the support text and one button that closes it.
 */
public class MessageDialogFragment extends SherlockDialogFragment {
  private static final String TAG = "MessageDialogFragment";

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.support_dialog_title)
        .setMessage(R.string.support_dialog_text)
        .setPositiveButton(android.R.string.ok, null);

    return builder.create();
  }
}
