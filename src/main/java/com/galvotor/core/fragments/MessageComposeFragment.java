/*
 * Collects a subject and body for a message to one recipient and hands them to a background send
 * task. onCreate reads the recipient's id, type and display text, plus an optional prefilled
 * subject, from the launching intent before onCreateView uses them. sendMessage validates the
 * fields, then sends the message and opens the sent tab of the message list.
 */
package com.galvotor.core.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.galvotor.core.R;
import com.galvotor.core.activities.MessageListActivity;
import com.galvotor.core.asynctasks.SendMessageTask;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.db.GalvotorDatabase;

public class MessageComposeFragment extends SherlockFragment {
	private static final String TAG = "MessageComposeFragment";
	
	private ViewGroup mRootView;
	
	private Long mToId;
	private int mToTypeId;
	private String mToText;
	private String mSubject;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = this.getActivity();
		Intent intent = activity.getIntent();
		
		// With no extras, the id defaults to 0 and the type to a user; to_text and subject may be
		// null.
		mToId = intent.getLongExtra("to_id", 0);
		mToTypeId = intent.getIntExtra("to_type_id", GalvotorDatabase.TYPE_USER);
		mToText = intent.getStringExtra("to_text");
		mSubject = intent.getStringExtra("subject");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = (ViewGroup) inflater.inflate(R.layout.message_compose_fragment, container, false);
		
		// Only a non-empty subject is prefilled, e.g. "Re: Lunch" when replying from
		// MessageFragment.
		if (!TextUtils.isEmpty(mSubject)) {
			EditText subjectEditText = (EditText) mRootView.findViewById(R.id.message_subject);
			subjectEditText.setText(mSubject);
		}
		
		TextView messageTo = (TextView) mRootView.findViewById(R.id.message_to);
		messageTo.setText("To: " + mToText);
		
		return mRootView;
	}

	/**
	 * Reads the fields through mRootView, so it must be called after onCreateView.
	 */
	public void sendMessage() {
		EditText subjectEditText = (EditText) mRootView.findViewById(R.id.message_subject);
		String subject = subjectEditText.getText().toString();
		
		EditText bodyEditText = (EditText) mRootView.findViewById(R.id.message_body);
		String body = bodyEditText.getText().toString();
		
		// The subject is checked first: if both fields are empty only the subject toast appears,
		// and nothing is sent unless both are filled.
		if (TextUtils.isEmpty(subject)) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.message_subject_cant_be_blank), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(body)) {
			Toast.makeText(getActivity(), getActivity().getString(R.string.message_body_cant_be_blank), Toast.LENGTH_SHORT).show();
		} else {
			Context context = getActivity().getApplicationContext();
			AndroidConfiguration config = new AndroidConfiguration(context);
			long conferenceId = config.getConferenceId();
			long fromUserId = config.getUserId();
			
			// The conference and sender come from the stored configuration; the recipient comes
			// from the intent.
			SendMessageTask smt = new SendMessageTask(context, conferenceId, fromUserId, mToId, mToTypeId, subject, body);
			
			smt.execute();
			
			// The sent tab and the toast appear right after execute(), without waiting for the
			// task to finish.
			Intent intent = new Intent(getActivity(), MessageListActivity.class);
			intent.putExtra("current_tab_tag", "sent");
			this.startActivity(intent);
			
			Toast.makeText(getActivity(), getActivity().getString(R.string.sending_message), Toast.LENGTH_SHORT).show();
		}
	}
}
