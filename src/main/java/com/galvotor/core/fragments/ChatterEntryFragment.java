/*
 * Builds a screen for composing a post to Facebook, Twitter and LinkedIn. On creation it runs the
 * linked-account sync job in the background, then loads the providers enabled for sharing. For
 * each network it records whether an account is linked, plus the provider ID, name and
 * description. The check methods, called from outside, start a link action when a box is ticked
 * for an unlinked network and untick it until actionDidSucceed re-ticks it. While Twitter is
 * ticked the text is held to 140 characters, a remaining-count label is shown and conference
 * hashtags are prefixed. post hands the text and box states to the host ChatterEntryActivity.
 */
package com.galvotor.core.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.galvotor.core.R;
import com.galvotor.core.actions.Action;
import com.galvotor.core.actions.ActionListener;
import com.galvotor.core.actions.RpxAuthLinkAction;
import com.galvotor.core.activities.BaseActivity;
import com.galvotor.core.activities.ChatterEntryActivity;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseRpxAuthProvider;
import com.galvotor.core.jobs.SyncRpxAuthsToNetworkJob;
import com.galvotor.core.models.RpxProvider;

public class ChatterEntryFragment extends SherlockFragment implements LoaderManager.LoaderCallbacks<Cursor>, ActionListener
{
	/**
	 * Root layout plus the spinner and form panels; onLoadFinished swaps the spinner for the form.
	 */
	private View mRootView = null;
	private View mLoadingView = null;
	private View mMainView =null;
	private CheckBox mFacebook;
	private CheckBox mTwitter;
	private EditText mPostText;
	private TextView mPostLengthText;
	private Button mPost;
	private CheckBox mLinkedIn;
	/**
	 * Cap applied to the text while Twitter is ticked; the counter shows this minus the current
	 * length.
	 */
	private final int TWITTER_MAX_POST_LENGTH = 140;
	/**
	 * Set to the loaded is_linked value for each network, 0 until the first load; the check
	 * methods start a link action only while it is 0.
	 */
	private int mHasFacebookAccount = 0;
	private int mHasTwitterAccount = 0;
	private int mHasLinkedInAccount = 0;
	/**
	 * Provider IDs stay -1 and names and descriptions stay null until onLoadFinished sees the
	 * matching row; they feed the RpxProvider built for a link action.
	 */
	private long mFacebookProviderId = -1;
	private long mTwitterProviderId = -1;
	private long mLinkedInProviderId = -1;
	private String mFacebookProviderDescription = null;
	private String mTwitterProviderDescription = null;
	private String mLinkedInProviderDescription = null;
	private String mFacebookProviderName = null;
	private String mTwitterProviderName = null;
	private String mLinkedInProviderName = null;
	/**
	 * Holds the last delivered cursor, which the loader still owns.
	 */
	private Cursor mCursor = null;
	
	private static final int RPX_AUTH_LIST_LOADER = 1;
	private static final String TAG_CHATTER_ENTRY_DIALOG = "chatter_entry_dialog";
	
	/**
	 * Runs the linked-account sync job off the main thread using the application context, then
	 * creates the loader on the main thread, so provider rows are read only after the job has run.
	 */
	private class RpxAuthAsyncTask extends AsyncTask<Void, Void, Void> {
		private Context mContext;
	    
	    public RpxAuthAsyncTask(Context context) {
	    	mContext = context;
	    }
	        
		@Override
	    protected void onPreExecute() {
	    }
	    
		@Override
	    protected Void doInBackground( final Void... args )
	    {	      
			AndroidConfiguration config = new AndroidConfiguration(mContext);
			SyncRpxAuthsToNetworkJob job = new SyncRpxAuthsToNetworkJob(config);
	      
			job.run();
			
			return null;
	    }

		@Override
	    protected void onPostExecute( final Void unused ) {
	    	// createLoader checks the fragment is still attached, because the task can finish
	    	// after the activity is gone.
	    	createLoader();
	    }
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		mRootView = inflater.inflate( R.layout.chatter_fragment, container, false);
		
		mLoadingView = mRootView.findViewById(R.id.chatter_loading_view);
        mMainView = mRootView.findViewById(R.id.chatter_main_view);
		
		mFacebook = (CheckBox) mRootView.findViewById(R.id.facebook_check);
		mTwitter = (CheckBox) mRootView.findViewById(R.id.twitter_check);
		mLinkedIn = (CheckBox) mRootView.findViewById(R.id.linkedIn_check);
		mPostText = (EditText) mRootView.findViewById(R.id.chatter_post);
		mPost = (Button) mRootView.findViewById(R.id.post_button);
		mPostLengthText = (TextView) mRootView.findViewById(R.id.post_length);
		// The counter stays hidden until Twitter is ticked and ready to use.
		mPostLengthText.setVisibility(View.GONE);
		
		mPostText.addTextChangedListener( new TextWatcher() {
			@Override
			public void afterTextChanged( Editable s )
			{
			}
	
			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}
	
			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				// Truncation applies only while Twitter is ticked. For example, pasting 150
				// characters keeps the first 140 and puts the cursor at the end. The setText call
				// fires this watcher again, but the shortened text is within the limit, so it
				// stops there.
				if (mTwitter.isChecked())
				{
					if ( mPostText.getText().length() > TWITTER_MAX_POST_LENGTH )
					{
						final String postText = mPostText.getText().toString();
						mPostText.setText( postText.substring( 0, TWITTER_MAX_POST_LENGTH ) );
						mPostText.setSelection( TWITTER_MAX_POST_LENGTH );
					}										
				}
				// The counter updates on every edit even while hidden; for example, 25 characters
				// shows 115, and with Twitter unticked it can go negative.
				mPostLengthText.setText( Integer.toString( TWITTER_MAX_POST_LENGTH - mPostText.getText().length() ) );
			}
		});

		return mRootView;		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Passes the application context so the background job holds no reference to the activity.
		new RpxAuthAsyncTask(getActivity().getApplicationContext()).execute();
	}
	
	public void createLoader()
	{
		// initLoader reuses an existing loader with this ID, so a repeat call delivers the held
		// cursor rather than querying again.
		if (getActivity() != null) {
			getLoaderManager().initLoader(RPX_AUTH_LIST_LOADER, null, this);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Context context = getActivity().getApplicationContext();
		final String selection = "rpx_providers.enabled_for_sharing = 1";
		
		CursorLoader cursorLoader = new CursorLoader(getActivity(), BaseRpxAuthProvider.getContentUri(context),
				BaseRpxAuthProvider.PROJECTION, selection, null, 
				"rpx_providers._id ASC");
		return cursorLoader;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursor) {
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mLoadingView.setVisibility(View.GONE);
		mMainView.setVisibility(View.VISIBLE);
		
		long provider_id;
		String provider_name;
		String provider_descriptive_name;
		int is_linked;
		mCursor = cursor;
	    // Rows map to networks by provider_name ignoring case. Unknown names are skipped, and if a
	    // name repeats, the last row's values win. An empty cursor leaves every field at its
	    // default.
	    cursor.moveToFirst();
	    
	    while( !cursor.isAfterLast() ) {
	    	provider_id = cursor.getLong(cursor.getColumnIndex("provider_id"));
	    	provider_descriptive_name = cursor.getString(cursor.getColumnIndex("provider_descriptive_name"));
	    	provider_name = cursor.getString(cursor.getColumnIndex("provider_name"));
	    	is_linked = cursor.getInt(cursor.getColumnIndex("is_linked"));
	    	if (provider_name.equalsIgnoreCase("facebook")) {
	    		mHasFacebookAccount = is_linked;
	    		mFacebookProviderId = provider_id;
	    		mFacebookProviderName = provider_name;
	    		mFacebookProviderDescription = provider_descriptive_name;
	    	} else if (provider_name.equalsIgnoreCase("twitter")) {
	    		mHasTwitterAccount =  is_linked;
	    		mTwitterProviderId = provider_id;
	    		mTwitterProviderName = provider_name;
	    		mTwitterProviderDescription = provider_descriptive_name;
	    	} else if (provider_name.equalsIgnoreCase("linkedin")) {
	    		mHasLinkedInAccount = is_linked;
	    		mLinkedInProviderId = provider_id;
	    		mLinkedInProviderName = provider_name;
	    		mLinkedInProviderDescription = provider_descriptive_name;
	    	}
	    	cursor.moveToNext();
	    }		

	}

	/**
	 * Prepends the hashtags and a space unless the text already starts with them. For example,
	 * "#x" and "hi" give "#x hi", and a second call leaves that unchanged. Empty hashtags change
	 * nothing. With Twitter ticked, the watcher then trims the result to 140.
	 */
	public void setupHashTags()
	{
		String hashTags = getHashTags();
		
		final String currentText = mPostText.getText().toString();
		if (!TextUtils.isEmpty(hashTags) && (TextUtils.isEmpty(currentText) || !currentText.startsWith(hashTags)))
		{
			final String text = hashTags + " " + currentText;
			mPostText.setText( text );		
		}	
	}
	
	/**
	 * The host must be ChatterEntryActivity or the cast throws.
	 */
	public void post()
	{
		final String postMessage = mPostText.getText().toString();
    	((ChatterEntryActivity)getActivity()).executeChatterTask( postMessage, mFacebook.isChecked(), mTwitter.isChecked(), mLinkedIn.isChecked() );
	}
	
	/**
	 * Ticking Facebook with no linked account starts a link action and unticks the box;
	 * actionDidSucceed ticks it again once linking works.
	 */
	public void checkFacebook()
	{
		if ( (mHasFacebookAccount == 0) && mFacebook.isChecked() ) {
	    	 RpxProvider provider = new RpxProvider(mFacebookProviderId, mFacebookProviderName, mFacebookProviderDescription);
	    	 BaseActivity activity = (BaseActivity)getActivity();
	    	 RpxAuthLinkAction action = new RpxAuthLinkAction(activity, provider);
	    	 action.addActionListener(this);
	    	 action.execute();
	    	 mFacebook.setChecked(false);
	     }
	}
	
	/**
	 * Three cases. An unlinked account starts linking if ticked and hides the counter. A linked,
	 * ticked account shows the counter, trims to 140 and adds hashtags. Otherwise the counter is
	 * hidden.
	 */
	public void checkTwitter()
	{
		if (mHasTwitterAccount == 0) {
			if ( mTwitter.isChecked() ) {
				 RpxProvider provider = new RpxProvider(mTwitterProviderId, mTwitterProviderName, mTwitterProviderDescription);
				 BaseActivity activity = (BaseActivity)getActivity();
				 RpxAuthLinkAction action = new RpxAuthLinkAction(activity, provider);
				 action.addActionListener(this);
				 action.execute();
				 mTwitter.setChecked(false);
			}
			mPostLengthText.setVisibility(View.GONE);
		} else if (mTwitter.isChecked()) {
			mPostLengthText.setVisibility(View.VISIBLE);
			final String postText = mPostText.getText().toString();
			// Trimming happens before the hashtags are added; the text watcher then trims again if
			// the prefix pushes the text past the limit.
			if (postText.length() > TWITTER_MAX_POST_LENGTH) {
				mPostText.setText( postText.substring(0, TWITTER_MAX_POST_LENGTH) );
			}
			setupHashTags();
		} else {
			mPostLengthText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Never returns null: a null or empty conference hashtag string becomes an empty string;
	 * requires a ChatterEntryActivity host.
	 */
	public String getHashTags()
	{
		final AndroidConfiguration config = ((ChatterEntryActivity)getActivity()).getConfig();
		String hashTags = config.getConference().getHashtags();
		if (TextUtils.isEmpty(hashTags))
			hashTags = "";
		return hashTags;
	}
	
	public void checkLinkedIn()
	{
		if ( (mHasLinkedInAccount == 0) && mLinkedIn.isChecked() ) {
			 RpxProvider provider = new RpxProvider(mLinkedInProviderId, mLinkedInProviderName, mLinkedInProviderDescription);
			 BaseActivity activity = (BaseActivity)getActivity();
			 RpxAuthLinkAction action = new RpxAuthLinkAction(activity, provider);
			 action.addActionListener(this);
			 action.execute();
			 mLinkedIn.setChecked(false);
		}
	}
	
	/**
	 * Providers are told apart by numeric ID, with 2 re-ticking Facebook, 4 Twitter and 7
	 * LinkedIn; other IDs change nothing.
	 */
	@Override
	public void actionDidSucceed(Action action, String result) {
		RpxAuthLinkAction rpxAction = (RpxAuthLinkAction)action;
		RpxProvider provider = rpxAction.getProvider();
		if (provider.getId() == 2) {
			mFacebook.setChecked(true);
		} else if (provider.getId() == 4) {
			// Twitter is ticked before the hashtags are added, so the text watcher already trims
			// the combined text while setupHashTags sets it.
			mTwitter.setChecked(true);
			mPostLengthText.setVisibility(View.VISIBLE);
			setupHashTags();
			final String postText = mPostText.getText().toString();
			if (postText.length() >  TWITTER_MAX_POST_LENGTH) {
				mPostText.setText( postText.substring(0, TWITTER_MAX_POST_LENGTH) );
			}
		} else if (provider.getId() == 7) {
			mLinkedIn.setChecked(true);
		}
	}

	/**
	 * Only Twitter needs work on failure: checkTwitter already unticked the box, so the counter is
	 * hidden again.
	 */
	@Override
	public void actionDidFailed(Action action, String result) {
		RpxAuthLinkAction rpxAction = (RpxAuthLinkAction)action;
		RpxProvider provider = rpxAction.getProvider();
		if (provider.getId() == 4) {
			mPostLengthText.setVisibility(View.GONE);
		}
	}
}
