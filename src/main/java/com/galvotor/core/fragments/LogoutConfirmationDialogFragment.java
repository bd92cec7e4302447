package com.galvotor.core.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.interfaces.ConfirmationDialogHandler;

/**
 * Asks before logging out. It is its own handler, so the answer survives the fragment being
 * recreated; yes starts the host's logout, no only cancels.
 */
public class LogoutConfirmationDialogFragment extends GenericConfirmationDialogFragment
    implements ConfirmationDialogHandler {
  private static final String TAG = "LogoutConfirmationDialogFragment";

  public LogoutConfirmationDialogFragment() {
    Bundle args = new Bundle();
    args.putInt(TITLE_RES_ID, R.string.logout_dialog_title);
    args.putInt(MESSAGE_RES_ID, R.string.logout_confirmation_dialog_text);
    args.putInt(YES_RES_ID, R.string.logout_dialog_yes);
    args.putInt(NO_RES_ID, R.string.logout_dialog_no);
    setArguments(args);

    setConfirmationDialogHandler(this);
  }

  public void onPositiveConfirmation(DialogInterface dialog, int which) {
    ((BaseActivity) getActivity()).logout();
  }

  public void onNegativeConfirmation(DialogInterface dialog, int which) {
    dialog.cancel();
  }
}
