/*
 * Shows a single-choice dialog of conference days, with "All Days" first, and hands the chosen day
 * back to EventListActivity. onCreateDialog starts a loader for the current conference's days and
 * shows the formatted labels through an ArrayAdapter. onLoadFinished refills two parallel lists,
 * the raw day strings and their timezone-formatted labels, then notifies the adapter. Because both
 * lists share indexes, a clicked position maps straight to its raw day. The host activity must be
 * an EventListActivity.
 */
package com.galvotor.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galvotor.api.util.DateUtils;
import com.galvotor.core.R;
import com.galvotor.core.activities.EventListActivity;
import com.galvotor.core.contentproviders.BaseConferenceProvider;

import java.util.ArrayList;

public class DayFiltersDialogFragment extends SherlockDialogFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "DayFiltersDialogFragment";

    /**
     * Argument key for the position checked when the dialog opens.
     */
    private static final String CHECKED_ITEM = "checkedItem";

    private static final int CONFERENCE_DAYS_LOADER = 1;

    /**
     * EventListFragment compares the current date against this value to decide whether to skip the
     * day filter.
     */
    public static final String ALL_DAYS = "All Days";

    private AlertDialog mDialog;

    /**
     * Raw day values, returned to the activity on click; index i always matches mFormattedDays
     * index i.
     */
    private ArrayList<String> mDays = new ArrayList<String>();

    /**
     * Display labels. The adapter holds this same list, so changes show after
     * notifyDataSetChanged.
     */
    private ArrayList<String> mFormattedDays = new ArrayList<String>();

    private ArrayAdapter<String> mAdapter;

    /**
     * checkedItem indexes the dialog list, where 0 is "All Days".
     */
    public static DayFiltersDialogFragment newInstance(int checkedItem) {
        DayFiltersDialogFragment dff = new DayFiltersDialogFragment();

        // Supply information via arguments.
        Bundle args = new Bundle();
        args.putInt(CHECKED_ITEM, checkedItem);
        dff.setArguments(args);

        return dff;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.switch_day);

        // Initialize loader.
        getLoaderManager().initLoader(CONFERENCE_DAYS_LOADER, null, this);

        // Reset days.
        resetDays();

        // Create and set adapter for dialog.
        mAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.select_dialog_singlechoice, mFormattedDays);

        // Defaults to 0, "All Days", when the argument is missing.
        int checkedItem = getArguments().getInt(CHECKED_ITEM, 0);
        builder.setSingleChoiceItems(mAdapter, checkedItem, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Provide callback to calling activity for item selection.
                EventListActivity activity = (EventListActivity) getActivity();
                // The clicked index reads mDays directly, so item 2 yields the second loaded day.
                // This relies on both lists being refilled together.
                activity.handleDaySelection(item, mDays.get(item));

                // Dismiss dialog.
                dialog.cancel();
            }
        });

        mDialog = builder.create();

        // Allow user to dismiss by touching/clicking outside of the dialog.
        mDialog.setCanceledOnTouchOutside(true);

        return mDialog;
    }

    /**
     * Clears both lists and puts "All Days" back at index 0, so position 0 always means no day
     * filter. Running it before every refill keeps reloads from appending duplicates.
     */
    public void resetDays() {
        // We need to always have "All Days" as the first choice.
        mDays.clear();
        mDays.add(ALL_DAYS);

        // We need to always have "All Days" as the first choice.
        mFormattedDays.clear();
        mFormattedDays.add(ALL_DAYS);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Get current conference ID from event list activity.
        EventListActivity activity = (EventListActivity) getActivity();
        // Casting to EventListActivity throws if another activity hosts the dialog.
        long conferenceId = activity.getConfig().getConferenceId();

        // Query for current conference.
        String selection = "conferences._id = ?";
        // Restricts the days query to the current conference by binding its id.
        String[] selectionArgs = {
                Long.toString(conferenceId)
        };

        // The application context is used for the loader and URI, not the activity itself.
        Context aContext = activity.getApplicationContext();
        return new CursorLoader(aContext,
                BaseConferenceProvider.getDaysUri(aContext),
                BaseConferenceProvider.DAYS_PROJECTION,
                selection,
                selectionArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Move cursor to first row.
        data.moveToFirst();

        // Resetting first means a second cursor delivery replaces the rows instead of adding to
        // them.
        resetDays();

        // Process each row, adding date and formatting it for proper
        // timezone.
        while (!data.isAfterLast()) {
            // Columns are found by name; getColumnIndex returns -1 if "day" is not in the
            // projection.
            String day = data.getString(data.getColumnIndex("day"));

            mDays.add(day);

            String timezone = data.getString(data.getColumnIndex("timezone"));

            // Each label is formatted in its own row's timezone, while the unformatted day is kept
            // for the click callback.
            mFormattedDays.add(DateUtils.formatDate(day, timezone));

            data.moveToNext();
        }

        // Makes the open dialog redraw with the new labels.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // When the loader resets, the list falls back to "All Days" alone.
        resetDays();
        mAdapter.notifyDataSetChanged();
    }
}
