/*
 * Lets a user change their password. zOnCreate inflates the form and binds three text fields. The
 * update click handler hides the keyboard, reads the fields and checks them against the stored
 * configuration, and starts a ChangePasswordTask behind a progress dialog only when every check
 * passes. The task reports back through onUpdateSuccessed, onUpdateFailed or onUpdateCancelled,
 * and each of these clears the task field and hides the same dialog tag.
 */
package com.galvotor.core.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galvotor.core.R;
import com.galvotor.core.asynctasks.ChangePasswordTask;

public class ChangePasswordActivity extends BaseActivity {

    private static final String TAG = "Change Password Activity";
    private static final String TAG_UPDATE_PROGRESS_DIALOG = "update_progress_dialog";

    public static String USER_ID = "user_id";

    private ChangePasswordTask mUpdateTask;
    private String mOldPassword = null;
    private String mNewPassword = null;
    private String mConfirmPassword = null;

    protected EditText mOldPasswordTxt;
    protected EditText mNewPasswordTxt;
    protected EditText mConfirmPasswordTxt;

    @Override
    public void zOnCreate(Bundle savedInstanceState) {
        super.zOnCreate(savedInstanceState);

        setContentView(R.layout.change_password);
        initEditTextFields();
    }

    /**
     * Reads the id from the launching intent under UserProfileActivity's key, and returns 0 when
     * the extra is absent.
     */
    public long getProfileUserId() {
        Intent intent = getIntent();
        return intent.getLongExtra(UserProfileActivity.USER_ID, 0);
    }

    /**
     * Must run after setContentView, because findViewById looks the fields up in the inflated
     * change_password layout and update dereferences all three.
     */
    public void initEditTextFields() {
        mOldPasswordTxt = (EditText) findViewById(R.id.old_password);
        mNewPasswordTxt = (EditText) findViewById(R.id.new_password);
        mConfirmPasswordTxt = (EditText) findViewById(R.id.repeat_password);



    }

    public void update(View v) {

        // Dismisses the soft keyboard for each field's window before any toast or dialog appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mOldPasswordTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mNewPasswordTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mConfirmPasswordTxt.getWindowToken(), 0);

        mOldPassword = mOldPasswordTxt.getText().toString();
        mNewPassword = mNewPasswordTxt.getText().toString();
        mConfirmPassword = mConfirmPasswordTxt.getText().toString();

        // Only the first failing check is reported: a five-character new password that also
        // differs from the confirmation shows just the length error.
        if (!mOldPassword.equals(getConfig().getPassword())) {//old password is incorrect
            Toast.makeText(this, getString(R.string.old_password_is_incorrect), Toast.LENGTH_LONG).show();
        } else if (mNewPassword.length() < 6) {
            Toast.makeText(this, getString(R.string.password_length_error), Toast.LENGTH_LONG).show();
        } else if (!mNewPassword.equals(mConfirmPassword)) {
            Toast.makeText(this, getString(R.string.password_is_not_match), Toast.LENGTH_LONG).show();
        } else if (mNewPassword.equals(getConfig().getEmail())) {//password is same as email
            Toast.makeText(this, getString(R.string.password_same_as_email), Toast.LENGTH_LONG).show();
        } else {
            executeUpdateTask();
        }
    }

    public void executeUpdateTask() {
        // This dialog tag must match the one each callback passes to hideProgressDialog.
        showProgressDialog(TAG_UPDATE_PROGRESS_DIALOG, getString(R.string.updating));
        mUpdateTask= new ChangePasswordTask(this, mOldPassword, mNewPassword, mConfirmPassword);
        mUpdateTask.execute();
    }

    public void onUpdateSuccessed(Boolean result) {
        mUpdateTask = null;
        hideProgressDialog(TAG_UPDATE_PROGRESS_DIALOG);

        // The token is read before setPassword and written back after it, so the stored token
        // afterwards is the one held before.
        String token = getConfig().getToken();
        // The stored password is replaced whatever result is; only the success toast depends on
        // it.
        getConfig().setPassword(mNewPassword);
        getConfig().setToken(token);
        if (result) {
            Toast.makeText(this, getString(R.string.password_update_success), Toast.LENGTH_LONG).show();
        }
    }

    public void onUpdateFailed(String msg) {
        mUpdateTask = null;
        hideProgressDialog(TAG_UPDATE_PROGRESS_DIALOG);

        // Falls back to the generic retry text when the task gives a null or empty message.
        Toast.makeText(this, TextUtils.isEmpty(msg) ? getString(R.string.error_try_again) : msg, Toast.LENGTH_LONG).show();

    }

    public void onUpdateCancelled() {
        mUpdateTask = null;
        hideProgressDialog(TAG_UPDATE_PROGRESS_DIALOG);
    }
}
