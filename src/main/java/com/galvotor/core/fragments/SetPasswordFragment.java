/*
 * Collects a new password twice, checks it, and hands the accepted values to the hosting
 * SetPasswordActivity to send. onCreateView inflates the layout and binds the two text fields.
 * submit, called from outside this class, reads those fields and shows a long toast for the first
 * rule that fails; if all rules pass, it builds the request parameters instead.
 */
package com.galvotor.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galvotor.core.R;
import com.galvotor.core.activities.SetPasswordActivity;

import java.util.HashMap;

public class SetPasswordFragment extends BaseFragment {
	
    private static final String TAG = "SetPasswordFragment";
    private String mPassword = null;
    private String mRepeatPassword = null;
    protected EditText mPasswordTxt;
    protected EditText mRepeatPasswordTxt;
    private ViewGroup mRootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.set_password_fragment, container, false);

        mPasswordTxt = (EditText) mRootView.findViewById(R.id.new_password);
        mRepeatPasswordTxt = (EditText) mRootView.findViewById(R.id.repeat_password);
        return mRootView;
    }

    /**
     * Requires that onCreateView has already run, since both fields are read here, and that the
     * host is a SetPasswordActivity.
     */
    public void submit() {
        // Hide the keyboard, since we should be done with it by now
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mPasswordTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mRepeatPasswordTxt.getWindowToken(), 0);

        mPassword = mPasswordTxt.getText().toString();
        mRepeatPassword = mRepeatPasswordTxt.getText().toString();
        // Checks run in order and stop at the first failure: either field blank, first entry under
        // 6 characters, entries that differ, then a password equal to the account email. For
        // "abc12"/"abc12" the length check fires; for "abcdef"/"abcdeg" the match check fires.
        if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mRepeatPassword)) {
            Toast.makeText(getActivity(), getString(R.string.blank_password), Toast.LENGTH_LONG).show();
        } else if (mPassword.length() < 6) {
            Toast.makeText(getActivity(), getString(R.string.password_length_error), Toast.LENGTH_LONG).show();
        } else if ( ! mPassword.equals(mRepeatPassword)) {
            Toast.makeText(getActivity(), getString(R.string.password_is_not_match), Toast.LENGTH_LONG).show();
        } else if (mPassword.equals(getConfig().getEmail())) {
            Toast.makeText(getActivity(), getString(R.string.password_same_as_email), Toast.LENGTH_LONG).show();
        } else {
            // The two entries and the stored hashed password from the configuration go under these
            // form keys, and the activity runs the request.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("user[password]", mPassword);
            params.put("usercontroller[new_passwd]", mRepeatPassword);
            params.put("usercontroller[hash_passwd]", getConfig().getUserHashedPassword());
            SetPasswordActivity activity = (SetPasswordActivity) getActivity();
            activity.executeSetPasswordTask(params);
        }
    }
}
