/*
 * Shows a two-item action dialog for one event: add to or remove from the user's schedule, and
 * check in. newInstance copies the event's name, schedule flag and id from the row view's tags
 * into arguments, so the dialog keeps no view reference. onCreateDialog picks the first item's
 * label from the schedule flag. onClick reads the same arguments again, shows a toast and starts
 * the matching background task, taking ids from the host BaseActivity's config. The host activity
 * must be a BaseActivity.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.asynctasks.CheckInTask;
import com.galvotor.core.asynctasks.EventAddToScheduleTask;
import com.galvotor.core.asynctasks.EventRemoveFromScheduleTask;
import com.galvotor.core.db.GalvotorDatabase;

public class EventActionsDialogFragment extends SherlockDialogFragment
        implements DialogInterface.OnClickListener {

    private static final String TAG = "EventActionsDialogFragment";

    private static final String NAME = "name";

    /**
     * Stored as an int: 1 means the event is in the user's schedule, 0 means it is not.
     */
    private static final String IS_MY_EVENT = "is_my_event";

    private static final String ID = "_id";

    /**
     * Both action constants are positions in the items array, so they must match its order in
     * onCreateDialog.
     */
    private static final int ACTION_ADD_REMOVE = 0;

    private static final int ACTION_CHECK_IN = 1;

    public static EventActionsDialogFragment newInstance(View view) {
        EventActionsDialogFragment eadf = new EventActionsDialogFragment();

        // Supply information via arguments.
        Bundle args = new Bundle();
        // The row view must carry all three tags. A missing name tag makes toString throw, and the
        // Integer and Long casts throw on other types.
        args.putString(NAME, view.getTag(R.id.tag_event_name).toString());
        args.putInt(IS_MY_EVENT, (Integer) view.getTag(R.id.tag_event_is_my_event));
        args.putLong(ID, (Long) view.getTag(R.id.tag_event_id));
        eadf.setArguments(args);

        return eadf;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String name = getArguments().getString(NAME);
        int isMyEvent = getArguments().getInt(IS_MY_EVENT);

        Activity context = getActivity();
        // Item order matches ACTION_ADD_REMOVE (0) and ACTION_CHECK_IN (1).
        String[] items = {
                context.getString(R.string.add_to_schedule),
                context.getString(R.string.check_in)
        };

        // Make sure we use proper text for add/remove depending on
        // whether event is part of the user's schedule.
        if (isMyEvent == 1)
            items[ACTION_ADD_REMOVE] = context
                    .getString(R.string.remove_from_schedule);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(name);
        // Passing this routes taps to onClick with the tapped item's index.
        builder.setItems(items, this);

        AlertDialog dialog = builder.create();

        // Allow user to dismiss by touching/clicking outside of the dialog.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int itemIndex) {
        // Get all arguments.
        String name = getArguments().getString(NAME);
        // The flag reflects the event's state when the dialog was created, not any later change.
        int isMyEvent = getArguments().getInt(IS_MY_EVENT);
        long eventId = getArguments().getLong(ID);
        BaseActivity activity = (BaseActivity) getActivity();
        // Conference and user ids come from the host's shared config at click time.
        long conferenceId = activity.getConfig().getConferenceId();
        Context context = activity.getApplicationContext();
        long userId = activity.getConfig().getUserId();

        switch (itemIndex) {
            // Add/remove to/from Schedule.
            case ACTION_ADD_REMOVE:
                // If the event is not listed as part of the user's schedule, it
                // must mean they are trying to add it.
                if (isMyEvent == 0) {
                    // Provide user with visual feedback.
                    Toast.makeText(activity,
                            "\"" + name + "\" "
                                    + activity.getString(R.string.added_to_your_schedule),
                            Toast.LENGTH_LONG).show();

                    // The toast above appears at once, before this task runs, and does not depend
                    // on its result.
                    EventAddToScheduleTask eats = new EventAddToScheduleTask(
                            context, userId, eventId, conferenceId);
                    eats.execute();

                } else {
                    // Provide user with visual feedback.
                    Toast.makeText(activity,
                            "\"" + name + "\" "
                                    + activity.getString(R.string.removed_from_your_schedule),
                            Toast.LENGTH_LONG).show();

                    // Takes the same four values as the add task: application context, user, event
                    // and conference.
                    EventRemoveFromScheduleTask erfst = new EventRemoveFromScheduleTask(
                            context, userId, eventId, conferenceId);
                    erfst.execute();
                }

                break;

            case ACTION_CHECK_IN:
                // Provide visual feedback to user.
                Toast.makeText(activity,
                        activity.getString(R.string.you_checked_in_at)
                                + " " + name, Toast.LENGTH_SHORT).show();

                // No user id is passed; GalvotorDatabase.TYPE_EVENT marks the check-in target as
                // an event.
                CheckInTask cit = new CheckInTask(
                        context, conferenceId, eventId,
                        GalvotorDatabase.TYPE_EVENT);
                cit.execute();

                break;
        }

        // Close dialog.
        dialog.cancel();
    }
}
