// Stand-in for the Janrain Engage library: the sign-in screen, a provider and an identifier typed in, built in code.
package com.janrain.android.engage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.janrain.android.engage.types.JRDictionary;

/**
 * The provider field (android.R.id.text1) comes filled in; the identifier goes in android.R.id.text2.
 * The button (android.R.id.button1) hands the delegates an auth_info whose "token" is
 * "provider:identifier"; leaving any other way tells them the sign-in did not complete.
 */
public class JRSignInActivity extends Activity
{
	static final String EXTRA_PROVIDER = "provider";

	private EditText mProvider;

	private EditText mIdentifier;

	private boolean mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle("Sign in");

		mProvider = new EditText(this);
		mProvider.setId(android.R.id.text1);
		mProvider.setHint("Provider");
		mProvider.setText(getIntent().getStringExtra(EXTRA_PROVIDER));

		mIdentifier = new EditText(this);
		mIdentifier.setId(android.R.id.text2);
		mIdentifier.setHint("Identifier");

		Button signIn = new Button(this);
		signIn.setId(android.R.id.button1);
		signIn.setText("Sign in");
		signIn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				signIn();
			}
		});

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mProvider);
		layout.addView(mIdentifier);
		layout.addView(signIn);
		setContentView(layout);
	}

	private void signIn()
	{
		String provider = mProvider.getText().toString().trim();
		JRDictionary authInfo = new JRDictionary();
		authInfo.put("token", provider + ":" + mIdentifier.getText().toString().trim());
		mDone = true;
		for (JREngageDelegate delegate : JREngage.getInstance().getDelegates())
			delegate.jrAuthenticationDidSucceedForUser(authInfo, provider);
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (isFinishing() && !mDone)
		{
			mDone = true;
			for (JREngageDelegate delegate : JREngage.getInstance().getDelegates())
				delegate.jrAuthenticationDidNotComplete();
		}
	}
}
