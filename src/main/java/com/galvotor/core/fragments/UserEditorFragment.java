/*
 * Edits the signed-in user's profile through a form of six text fields, prefilled from the
 * configured user. submit reads every field and checks the rules in a fixed order. It shows a
 * toast for the first rule that fails and sends nothing. Only when all rules pass does it build a
 * map of bracketed parameter names and call executeUserEditTask on the hosting UserEditActivity.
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
import com.galvotor.core.activities.UserEditActivity;
import com.galvotor.core.models.User;

import java.util.HashMap;

public class UserEditorFragment extends BaseFragment {
    private static final String TAG = UserEditorFragment.class.getSimpleName();

    /**
     * These fields are bound in onCreateView; onActivityCreated and submit rely on them being set,
     * which holds because onCreateView runs first.
     */
    protected EditText mFirstNameTxt;
    protected EditText mLastNameTxt;
    protected EditText mEmailTxt;
    protected EditText mPasswordTxt;
    protected EditText mCompanyTxt;
    protected EditText mPositionTxt;

    private ViewGroup mRootView;
    private User mUser;

    /**
     * Copies of the field text taken on each submit; an empty field gives an empty string, never
     * null.
     */
    private String mFirstName = null;
    private String mLastName = null;
    private String mEmail = null;
    private String mPassword = null;
    private String mCompany = null;
    private String mPosition = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without a configured user the form stays blank, and the password field is never
        // prefilled.
        mUser = getConfig().getUser();
        if (mUser != null) {
            mFirstNameTxt.setText(mUser.getFirstName());
            mLastNameTxt.setText(mUser.getLastName());
            mPositionTxt.setText(mUser.getPosition());
            mCompanyTxt.setText(mUser.getOrganization());
            mEmailTxt.setText(mUser.getEmail());
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRootView = (ViewGroup) inflater.inflate(R.layout.usereditor_fragment, container, false);
        mFirstNameTxt = (EditText) mRootView.findViewById(R.id.first_name);
        mLastNameTxt = (EditText) mRootView.findViewById(R.id.last_name);
        mEmailTxt = (EditText) mRootView.findViewById(R.id.email);
        mPasswordTxt = (EditText) mRootView.findViewById(R.id.password);
        mCompanyTxt = (EditText) mRootView.findViewById(R.id.company);
        mPositionTxt = (EditText) mRootView.findViewById(R.id.position);
        return mRootView;
    }

    public void submit() {
        // Hide the soft input keyboard if it is open
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFirstNameTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mLastNameTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mEmailTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPasswordTxt.getWindowToken(), 0);

        mFirstName = mFirstNameTxt.getText().toString();
        mLastName = mLastNameTxt.getText().toString();
        mEmail = mEmailTxt.getText().toString();
        mPassword = mPasswordTxt.getText().toString();
        mCompany = mCompanyTxt.getText().toString();
        mPosition = mPositionTxt.getText().toString();

        // Validation order: first and last names non-empty, then email non-empty, then a password
        // of at least six characters, then a password different from the email, then a position
        // whenever a company is given. Example: filled names and email with password "abc12" stop
        // at the length check, since its length is 5.
        if (!TextUtils.isEmpty(mFirstName) && !TextUtils.isEmpty(mLastName)) {
            // Verify email
            if (TextUtils.isEmpty(mEmail)) {
                Toast.makeText(getActivity(), getString(R.string.blank_email_info),
                        Toast.LENGTH_LONG).show();
            } else {
                if (mPassword.length() < 6) {
                    Toast.makeText(getActivity(), getString(R.string.password_length_error),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (mPassword.equals(mEmail)) {
                        Toast.makeText(getActivity(), getString(R.string.password_same_as_email),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // A blank company with a blank position passes; a non-empty company with a
                        // blank position is rejected.
                        if (!TextUtils.isEmpty(mCompany) && TextUtils.isEmpty(mPosition)) {
                            Toast.makeText(getActivity(),
                                    getString(R.string.blank_profile_position_info),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // Blank company and position fields are still sent, as empty strings.
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("user[first_name]", mFirstName);
                            params.put("user[last_name]", mLastName);
                            params.put("user[mapbuzz_auth_attributes][email]", mEmail);
                            params.put("user[mapbuzz_auth_attributes][password]", mPassword);
                            params.put("user[employee_attributes][company_attributes][name]", mCompany);
                            params.put("user[employee_attributes][position]", mPosition);
                            // The host must be a UserEditActivity, which performs the update.
                            UserEditActivity activity = (UserEditActivity) getActivity();
                            activity.executeUserEditTask(params);
                        }
                    }
                }
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.blank_profile_name_info),
                    Toast.LENGTH_LONG).show();
        }
    }
}
