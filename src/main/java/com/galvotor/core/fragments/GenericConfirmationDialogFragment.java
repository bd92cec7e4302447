/*
 * Shows a yes/no confirmation dialog whose texts come from the arguments and whose button clicks
 * go to a ConfirmationDialogHandler. newInstance stores the handler in a field and the texts in
 * the arguments. onCreateDialog builds the dialog from getTitle, getMessage and the two button
 * resource ids.
 */
package com.galvotor.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galvotor.core.interfaces.ConfirmationDialogHandler;

public class GenericConfirmationDialogFragment extends SherlockDialogFragment {
  private static final String TAG = "GenericConfirmationDialogFragment";

  /**
   * Argument keys. For both title and message, a non-empty literal string takes precedence over
   * its resource id.
   */
  public static final String TITLE_RES_ID   = "title_res_id";
  public static final String TITLE          = "title";
  public static final String MESSAGE_RES_ID = "message_res_id";
  public static final String MESSAGE        = "message";
  public static final String YES_RES_ID     = "yes_res_id";
  public static final String NO_RES_ID      = "no_res_id";

  /**
   * Held only in a field, not in the arguments; while it is null, each button just cancels the
   * dialog.
   */
  private ConfirmationDialogHandler mHandler;

  public static GenericConfirmationDialogFragment newInstance(
      Bundle args, ConfirmationDialogHandler handler) {
    GenericConfirmationDialogFragment f = new GenericConfirmationDialogFragment();

    f.setConfirmationDialogHandler(handler);
    f.setArguments(args);

    return f;
  }

  public void setConfirmationDialogHandler(ConfirmationDialogHandler handler) {
    mHandler = handler;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getMessage())
        .setTitle(getTitle())
        .setCancelable(false)
        .setPositiveButton(getArguments().getInt(YES_RES_ID),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                if (mHandler != null) {
                  mHandler.onPositiveConfirmation(dialog, id);
                } else {
                  dialog.cancel();
                }
              }
            })
        .setNegativeButton(getArguments().getInt(NO_RES_ID),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                if (mHandler != null) {
                  mHandler.onNegativeConfirmation(dialog, id);
                } else {
                  dialog.cancel();
                }
              }
            });
    Dialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
  }

  public String getTitle() {
    String title = getArguments().getString(TITLE);
    // An empty or missing string falls back to TITLE_RES_ID; -1 is the default that marks no id as
    // given.
    if (TextUtils.isEmpty(title)) {
      int resId = getArguments().getInt(TITLE_RES_ID, -1);
      if (resId == -1) {
        title = "Title Goes Here";
      } else {
        title = getString(resId);
      }
    }

    return title;
  }

  public String getMessage() {
    String message = getArguments().getString(MESSAGE);
    // Same precedence as getTitle: a non-empty MESSAGE wins, then MESSAGE_RES_ID, with -1 meaning
    // none was given.
    if (TextUtils.isEmpty(message)) {
      int resId = getArguments().getInt(MESSAGE_RES_ID, -1);
      if (resId == -1) {
        message = "Message Goes Here";
      } else {
        message = getString(resId);
      }
    }

    return message;
  }
}
