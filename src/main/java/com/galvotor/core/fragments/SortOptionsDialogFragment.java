/*
 * Shows a single-choice dialog of sort options and reports the chosen index to the hosting
 * activity. newInstance stores the array resource id and the preselected index in the fragment
 * arguments. onCreateDialog reads both back when it builds the dialog.
 */
package com.galvotor.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.galvotor.core.R;
import com.galvotor.core.interfaces.SortOptionsHandler;

public class SortOptionsDialogFragment extends SherlockDialogFragment {

    private static final String TAG = "SortOptionsDialogFragment";

    private static final String ITEMS_ID = "itemsId";
    private static final String CHECKED_ITEM = "checkedItem";

    public static SortOptionsDialogFragment newInstance(int itemsId, int checkedItem) {
        SortOptionsDialogFragment pickerDialog = new SortOptionsDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ITEMS_ID, itemsId);
        args.putInt(CHECKED_ITEM, checkedItem);

        pickerDialog.setArguments(args);

        return pickerDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int itemsId = getArguments().getInt(ITEMS_ID);
        // When no index is stored, the first option, 0, is preselected.
        int checkedItem = getArguments().getInt(CHECKED_ITEM, 0);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sort_header_title);
        builder.setSingleChoiceItems(itemsId, checkedItem, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The host activity must implement SortOptionsHandler, or this cast fails. A tap
                // reports the index and closes the dialog at once, with no confirm button.
                SortOptionsHandler handler = (SortOptionsHandler) getActivity();
                handler.handleSortSelection(item);

                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        // Touching outside the dialog closes it without reporting any selection.
        dialog.setCanceledOnTouchOutside(true);

        return dialog;
    }
}
