/*
 * Disconnects a linked social provider account after the user confirms. execute shows a
 * confirmation dialog with this action as its handler. A positive answer starts a background task
 * that asks the API to unlink the provider ID and then deletes the matching local rows through the
 * content provider. The outcome goes to the action listeners, with a toast on failure; a negative
 * answer only cancels the dialog and notifies no one.
 */
package com.galvotor.core.actions;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Toast;

import com.galvotor.api.client.Galvotor;
import com.galvotor.core.R;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.contentproviders.BaseRpxAuthProvider;
import com.galvotor.core.fragments.GenericConfirmationDialogFragment;
import com.galvotor.core.interfaces.ConfirmationDialogHandler;
import com.galvotor.core.models.RpxProvider;

import java.util.HashMap;

public class RpxAuthUnlinkAction extends Action implements ConfirmationDialogHandler
{
	private static final String TAG_CONFIRMATION_DIALOG = "RpxAuthUnlinkConfirmationDialog";

	private RpxProvider mProvider;

	public RpxAuthUnlinkAction(BaseActivity activity, RpxProvider provider)
	{
		super(activity);

		mProvider = provider;
	}

	@Override
	public void execute()
	{
		showConfirmationDialog();
	}

	public void showConfirmationDialog()
	{
		Bundle arguments = new Bundle();
		// The title and message name the provider by its descriptive name, and the button labels
		// are passed as string resource IDs.
		arguments.putString("title", "Disconnect " + mProvider.getDescriptiveName() + " Account");
		arguments.putString("message", "Are you sure you want to disconnect this " + mProvider.getDescriptiveName() + " account?");
		arguments.putInt("yes_res_id", R.string.disconnect_dialog_yes);
		arguments.putInt("no_res_id", R.string.disconnect_dialog_no);

		DialogFragment dialogFragment = GenericConfirmationDialogFragment.newInstance(arguments, this);
		dialogFragment.show(getSupportFragmentManager(), TAG_CONFIRMATION_DIALOG);
	}

	public void onPositiveConfirmation(DialogInterface dialog, int id)
	{
		Toast.makeText(getActivity(),
					   getString(R.string.disconnecting),
					   Toast.LENGTH_LONG).show();
		new RpxAuthUnlinkTask().execute(mProvider.getId());
	}

	public void onNegativeConfirmation(DialogInterface dialog, int id)
	{
		dialog.cancel();
	}

	private class RpxAuthUnlinkTask extends AsyncTask<Long, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Long... args)
		{
			// The ID arrives as a Long and is both sent and matched as its decimal string.
			String providerId = Long.toString(args[0]);

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("provider_id", providerId);

			Galvotor client = new Galvotor(getConfig());

			try
			{
				// If this throws, the local row is kept and onPostExecute reports the failure.
				client.unlinkRpxAccount(params);
				Uri table = BaseRpxAuthProvider.getContentUri(getApplicationContext());
				String where = "provider_id = ?";
				String[] selectArgs = {providerId};
				ContentResolver resolver = getContentResolver();
				// Only rows whose provider_id equals the unlinked ID are removed. notifyChange
				// with no originating observer tells all observers registered for that URI.
				resolver.delete(table, where, selectArgs);
				resolver.notifyChange(table, null);
			}
			catch (Exception error)
			{
				// Any exception reports failure, including one from the local delete after the
				// server has already unlinked.
				return false;
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean success)
		{
			if (success)
				onExecuteSuccess(null);
			else
			{
				onExecuteFailed(null);
				Toast.makeText(getActivity(),
							   getString(R.string.error_try_again),
							   Toast.LENGTH_SHORT).show();
			}
		}
	}
}
