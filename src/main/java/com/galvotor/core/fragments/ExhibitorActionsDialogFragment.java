/*
 * Shows a list dialog of actions for one exhibitor picked from a list row. newInstance copies the
 * row view's name, follow flag, id and contact count into the fragment arguments, so the dialog
 * can be rebuilt from them. onCreateDialog builds a one- or two-item list from those arguments,
 * and onClick reads them again to start a follow or unfollow task or to open the message composer,
 * then cancels the dialog.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.activities.MessageComposeActivity;
import com.galvotor.core.asynctasks.ExhibitorFollowTask;
import com.galvotor.core.asynctasks.ExhibitorUnfollowTask;
import com.galvotor.core.db.GalvotorDatabase;

public class ExhibitorActionsDialogFragment extends SherlockDialogFragment
    implements DialogInterface.OnClickListener {
  private static final String TAG = "ExhibitorActionsDialogFragment";
  /**
   * These indexes match the item positions built in onCreateDialog: follow/unfollow is always
   * first, and send message is second only when the exhibitor has contacts.
   */
  private static final int ACTION_FOLLOW_UNFOLLOW = 0;
  private static final int ACTION_SEND_MESSAGE    = 1;

  private static final String NAME                    = "name";
  private static final String IS_MY_EXHIBITOR         = "is_my_exhibitor";
  private static final String ID                      = "_id";
  private static final String EXHIBITOR_CONTACTS_COUNT= "exhibitor_contacts_count";

  /**
   * The view must carry all four tags; the id and the two int tags are unboxed, so a missing tag
   * throws a NullPointerException and a tag of another boxed type throws a ClassCastException.
   */
  public static ExhibitorActionsDialogFragment newInstance(View view) {
    ExhibitorActionsDialogFragment f = new ExhibitorActionsDialogFragment();
    Bundle args = new Bundle();

    String name = view.getTag(R.id.tag_exhibitor_name).toString();
    args.putString(NAME, name);

    int isMyExhibitor = (Integer) view.getTag(R.id.tag_exhibitor_is_my_exhibitor);
    args.putInt(IS_MY_EXHIBITOR, isMyExhibitor);

    long id = (Long) view.getTag(R.id.tag_exhibitor_id);
    args.putLong(ID, id);

    int exhibitorContactsCount = (Integer) view.getTag(R.id.tag_exhibitor_contacts_count);
    args.putInt(EXHIBITOR_CONTACTS_COUNT, exhibitorContactsCount);

    f.setArguments(args);

    return f;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String name           = getArguments().getString(NAME);
    int isMyExhibitor     = getArguments().getInt(IS_MY_EXHIBITOR);
    int exhibitorContactsCount = getArguments().getInt(EXHIBITOR_CONTACTS_COUNT);

    Activity activity     = getActivity();
    String followUnfollowText = activity.getString(R.string.follow);

    // Only a flag of exactly 1 shows Unfollow; any other value shows Follow.
    if (isMyExhibitor == 1) {
      followUnfollowText = activity.getString(R.string.unfollow);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setTitle(name);

    String arr[];

    // With zero contacts the list has one item, so index 1 can never be clicked. Example: a count
    // of 3 gives the items [Follow, Send message].
    if (exhibitorContactsCount == 0) {
      arr = new String[] {followUnfollowText};
    } else {
      String sendMessageText = activity.getString(R.string.send_message);
      arr = new String[] {followUnfollowText, sendMessageText};
    }

    builder.setItems(arr, this);

    Dialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(true);

    return dialog;
  }

  @Override
  public void onClick(DialogInterface dialog, int itemIndex) {
    String name       = getArguments().getString(NAME);
    int isMyExhibitor = getArguments().getInt(IS_MY_EXHIBITOR);
    long id           = getArguments().getLong(ID);

    // The hosting activity must be a BaseActivity, which supplies the conference and current user
    // ids passed to the tasks.
    BaseActivity activity    = (BaseActivity) getActivity();
    long conferenceId        = activity.getConfig().getConferenceId();
    long currentUserId       = activity.getConfig().getUserId();
    Context context = activity.getApplicationContext();

    AsyncTask task;

    switch (itemIndex) {
      case ACTION_FOLLOW_UNFOLLOW:
        // The toast is shown before the task runs, so it reports the request rather than its
        // outcome. Only a flag of 0 follows; any other value unfollows.
        if (isMyExhibitor == 0) {
          String toastMsg = activity.getString(R.string.you_are_now_following)+" "+name;
          Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();

          // The tasks are given the application context rather than the activity.
          task = new ExhibitorFollowTask(
              context, currentUserId, id, conferenceId);
          task.execute(new Void[0]);
        } else {
          String toastMsg = activity.getString(R.string.you_are_no_longer_following)+" "+name;
          Toast.makeText(activity, toastMsg, Toast.LENGTH_LONG).show();

          task = new ExhibitorUnfollowTask(
              context, currentUserId, id, conferenceId);
          task.execute(new Void[0]);
        }
        break;
      case ACTION_SEND_MESSAGE:
        // The composer receives the exhibitor's id, type and name as the message recipient.
        Intent messageIntent = new Intent(activity, MessageComposeActivity.class);
        messageIntent.putExtra("to_id", id);
        messageIntent.putExtra("to_type_id", GalvotorDatabase.TYPE_EXHIBITOR);
        messageIntent.putExtra("to_text", name);
        activity.startActivity(messageIntent);
        break;
    }

    // Closes the dialog after any item, including an index that matches no case.
    dialog.cancel();
  }
}
