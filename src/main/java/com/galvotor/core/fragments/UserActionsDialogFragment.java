/*
 * Builds a two-item action dialog for a user shown in a list, offering follow or unfollow and
 * sending a message. newInstance copies the user's name, contact flag and id from tags on the
 * clicked view into the fragment arguments. onCreateDialog picks the follow or unfollow label from
 * the contact flag. onClick reads the same arguments to start a follow or unfollow background task
 * or to open the message composer.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.activities.MessageComposeActivity;
import com.galvotor.core.asynctasks.UserFollowTask;
import com.galvotor.core.asynctasks.UserUnfollowTask;
import com.galvotor.core.db.GalvotorDatabase;

public class UserActionsDialogFragment extends SherlockDialogFragment implements
        DialogInterface.OnClickListener {
    private static final String TAG = UserActionsDialogFragment.class.getSimpleName();

    /**
     * Item indices in the dialog list; they must match the order of the items array built in
     * onCreateDialog, since onClick receives the chosen index.
     */
    private static final int ACTION_FOLLOW_UNFOLLOW = 0;
    private static final int ACTION_SEND_MESSAGE     = 1;

    private static final String FULL_NAME = "full_name";
    private static final String IS_CONTACT = "is_contact";
    private static final String ID = "_id";

    /**
     * The view must carry all three tags, with the contact flag as an Integer and the id as a
     * Long, because the casts unbox them; the name tag is stored through toString.
     */
    public static UserActionsDialogFragment newInstance(View view) {
        UserActionsDialogFragment frag = new UserActionsDialogFragment();
        Bundle args = new Bundle();
        args.putString(FULL_NAME, view.getTag(R.id.tag_user_full_name).toString());
        args.putInt(IS_CONTACT, (Integer) view.getTag(R.id.tag_user_is_contact));
        args.putLong(ID, (Long) view.getTag(R.id.tag_user_id));
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get user info
        String fullName = getArguments().getString(FULL_NAME);
        int isContact = getArguments().getInt(IS_CONTACT);

        // Set the correct follow/unfollow string
        Activity parentActivity = getActivity();
        String[] items = new String[] {
                parentActivity.getString(R.string.follow),
                parentActivity.getString(R.string.send_message)
        };

        // A contact flag of 1 means the user is already followed, so the first item becomes
        // Unfollow.
        if (isContact == 1) {
            items[0] = parentActivity.getString(R.string.unfollow);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(fullName);
        builder.setItems(items, this);

        Dialog dialog = builder.create();
        // A tap outside the dialog dismisses it without running any action.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Get user info
        String fullName = getArguments().getString(FULL_NAME);
        int isContact = getArguments().getInt(IS_CONTACT);
        long id = getArguments().getLong(ID);

        BaseActivity activity = (BaseActivity) getActivity();
        // The signed-in user's id and the current conference id come from the host's
        // configuration, so the host must be a BaseActivity.
        long conferenceId = activity.getConfig().getConferenceId();
        long userId = activity.getConfig().getUserId();
        Context ctx = activity.getApplicationContext();

        switch (which) {
        case ACTION_FOLLOW_UNFOLLOW:
            // A flag of 0 follows the user and any other value unfollows. The toast appears at
            // once, before the task has run.
            if (isContact == 0) {
                Toast.makeText(activity, activity.getString(
                        R.string.you_are_now_following) + " " + fullName,
                        Toast.LENGTH_LONG).show();
                // The task gets the application context, which outlives this dialog and its
                // activity.
                UserFollowTask asyncTask = new UserFollowTask(ctx, userId, id, conferenceId);
                asyncTask.execute();
            } else {
                Toast.makeText(activity, activity.getString(
                        R.string.you_are_no_longer_following) + " " + fullName,
                        Toast.LENGTH_LONG).show();
                UserUnfollowTask asyncTask = new UserUnfollowTask(ctx, userId, id, conferenceId);
                asyncTask.execute();
            }
            break;
        case ACTION_SEND_MESSAGE:
            // The composer receives the recipient's id, the user type id and the display name as
            // extras.
            Intent intent = new Intent(activity, MessageComposeActivity.class);
            intent.putExtra("to_id", id);
            intent.putExtra("to_type_id", GalvotorDatabase.TYPE_USER);
            intent.putExtra("to_text", fullName);
            activity.startActivity(intent);
            break;
        }

        // Closes the dialog after either choice.
        dialog.cancel();
    }
}
