/*
 * Edits a user's first name, last name, organization, position and photo. refreshProfileForm loads
 * the user's row through a CursorLoader, and onLoadComplete copies it into the edit fields and
 * image. update validates the fields and starts UpdateProfileTask. changePicture picks a gallery
 * image whose file path, through onActivityResult and m_handler, starts UploadPhotoTask. Both
 * tasks share one progress dialog tag, and their success callbacks store the returned user, notify
 * observers of the users URI and reload the form. A non-empty redirect_to class name, from the
 * intent or saved state, marks the setup flow: it shows the skip button, makes back return to
 * login, and leads on to that class after a successful update or skip.
 */
package com.galvotor.core.activities;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvotor.api.bean.UserBean;
import com.galvotor.core.R;
import com.galvotor.core.asynctasks.UpdateProfileTask;
import com.galvotor.core.asynctasks.UploadPhotoTask;
import com.galvotor.core.binders.ItemDataBinder;
import com.galvotor.core.config.AndroidConfiguration;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.imageutils.ImageLoader;
import com.galvotor.core.models.User;

public class UserProfileActivity extends BaseActivity implements Loader.OnLoadCompleteListener<Cursor> {

    /**
     * Request code passed to startActivityForResult in changePicture and matched in
     * onActivityResult.
     */
    public static final int ACTIVITY_SELECT_IMAGE                  = 100;
    private static final int PROFILE_LOADER = 1;
    private static final String TAG = "User Profile Activity";
    private static final String TAG_UPDATE_PROGRESS_DIALOG = "update_progress_dialog";
    public static String USER_ID = "user_id";

    protected EditText mFirstNameTxt;
    protected EditText mLastNameTxt;
    protected EditText mCompanyTxt;
    protected EditText mPositionTxt;
    protected ImageView mImageView;

    /**
     * Fully qualified name of the activity to open next. When it is null or empty, the screen is
     * in plain edit mode.
     */
    private String mRedirect;


    /**
     * Filled from the edit fields by update just before the update task starts; until then they
     * hold null or set values.
     */
    private String mFirstName = null;
    private String mLastName = null;
    private String mCompany = null;
    private String mPosition = null;
    /**
     * File path of the picked image, set in onActivityResult. It is also passed to
     * UpdateProfileTask, so it stays null there if no picture was chosen.
     */
    public String mImagePath = null;
    private UploadPhotoTask mUploadTask;
    private UpdateProfileTask mUpdateTask;

    private ImageLoader mImageLoader;
    private CursorLoader mProfileLoader;

    //handle back from photo pick
    public Handler m_handler = new Handler(){
        // Any message starts the photo upload; onActivityResult sends one once the picked file
        // path is stored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            executeUploadPhotoTask();
        }
    };


    @Override
    public void zOnCreate(final Bundle pSavedInstanceState) {
        super.zOnCreate(pSavedInstanceState);

        // The saved state takes precedence over the intent, so a recreated activity keeps the
        // redirect it had.
        if (pSavedInstanceState != null) {
            mRedirect = pSavedInstanceState.getString("redirect_to");
        } else {
            mRedirect = getIntent().getStringExtra("redirect_to");
        }

        setContentView(R.layout.user_profile);
        // Replaces the configuration before refreshProfileForm, which reads the user and
        // conference ids from it.
        setConfig(new AndroidConfiguration(getApplicationContext()));

        // The fields must be bound before any load result arrives, because onLoadComplete writes
        // into them. The skip button's visibility depends on mRedirect, which is already set
        // above.
        initEditTextFields();
        refreshProfileForm();

        // onLoadComplete passes the icon URL to this loader, so it must exist before the first
        // result is handled.
        mImageLoader = new ImageLoader(this, R.drawable.default_user_logo);
    }

    @Override
    public boolean isHome() {
        // True only in the setup flow, that is, when a redirect target is set.
        return !TextUtils.isEmpty(mRedirect);
    }

    @Override
    public void onSaveInstanceState(Bundle pOutState) {
        super.onSaveInstanceState(pOutState);
        pOutState.putString("redirect_to", mRedirect);
    }

    /**
     * Loads the profile row for getProfileUserId, adding the signed-in user id and conference id
     * as query parameters. For example, profile 42 seen by user 7 at conference 3 becomes the
     * users URI plus "/42?user_id=7&conference_id=3". The loader runs outside a LoaderManager, so
     * its result arrives only through onLoadComplete; the previous loader is reset (its cursor
     * closed) here, the last one at destroy.
     */
    public void refreshProfileForm() {
        Context context = getApplicationContext();

        Uri profileUri = BaseUserProvider.getUsersUri(context);
        profileUri = ContentUris.withAppendedId(profileUri, getProfileUserId());
        profileUri = profileUri.buildUpon().appendQueryParameter("user_id", Long.toString(getConfig().getUserId())).build();
        Long conferenceId = getConfig().getConferenceId();
        profileUri = profileUri.buildUpon().appendQueryParameter("conference_id", conferenceId.toString()).build();
        if (mProfileLoader != null) {
            mProfileLoader.reset();
        }
        mProfileLoader = new CursorLoader(context, profileUri, BaseUserProvider.USER_PROJECTION, null, null, null);
        mProfileLoader.registerListener(PROFILE_LOADER, this);
        mProfileLoader.startLoading();
    }

    @Override
    protected void onDestroy() {
        // Resets the last loader started by refreshProfileForm, which is not owned by a
        // LoaderManager.
        if (mProfileLoader != null) {
            mProfileLoader.reset();
        }
        super.onDestroy();
    }

    public long getProfileUserId() {
        final Intent intent = getIntent();
        // Returns 0 when the intent carries no USER_ID extra.
        return intent.getLongExtra(USER_ID, 0);
    }

    //link all of the edittext fields
    public void initEditTextFields() {

        mFirstNameTxt = (EditText) findViewById(R.id.first_name);
        mLastNameTxt = (EditText) findViewById(R.id.last_name);
        mCompanyTxt = (EditText) findViewById(R.id.company);
        mPositionTxt = (EditText) findViewById(R.id.position);
        mImageView = (ImageView) findViewById(R.id.profile_image);

        //show skip profile button when the user is going to sync his profile
        View v = findViewById(R.id.skip_button);
        // The skip button is visible only in the setup flow, so skip is reached from it only with
        // a non-empty mRedirect.
        if(!TextUtils.isEmpty(mRedirect)) {
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }



    //button callback to skip profile
    public void skip(View v) {
        try {
            // Setup is marked complete before leaving, whether the user skipped or saved.
            // mRedirect must name a class, for example SplashScreenActivity.class.getName(); if no
            // such class exists, the exception is swallowed and the user stays here.
            getConfig().setProfileSetupCompletion(true);

            Class<?> actClass = Class.forName(mRedirect);
            Intent register = new Intent(this, actClass);
            register.putExtra("redirect_to", SplashScreenActivity.class.getName());
            startActivity(register);
            finish();
        } catch (ClassNotFoundException e) {
            // nothing really
        }
    }


    //button callback to handle update
    public void update(View v) {


        // Closes the soft keyboard, whichever of the four fields held focus, before a toast or the
        // progress dialog appears.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFirstNameTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mLastNameTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mCompanyTxt.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPositionTxt.getWindowToken(), 0);

        mFirstName = mFirstNameTxt.getText().toString();
        mLastName = mLastNameTxt.getText().toString();
        mCompany = mCompanyTxt.getText().toString();
        mPosition = mPositionTxt.getText().toString();

        // First and last name are required. A company without a position is rejected, while a
        // position without a company is accepted. For example, names given, a company given and a
        // blank position leads to the position toast, and no task runs.
        if (!TextUtils.isEmpty(mFirstName) && !TextUtils.isEmpty(mLastName)) {

            if (!TextUtils.isEmpty(mCompany) && TextUtils.isEmpty(mPosition))
                Toast.makeText(this, getString(R.string.blank_profile_position_info), Toast.LENGTH_LONG).show();
            else
                executeUpdateTask();

        } else {
            Toast.makeText(this, getString(R.string.blank_profile_name_info), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {

        // In the setup flow, back returns to LoginActivity with the close_app extra and
        // FLAG_ACTIVITY_CLEAR_TOP instead of going to the previous screen.
        if(isHome()) {
            Intent i = new Intent(this, LoginActivity.class);// New activity
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.putExtra("close_app", true);
            startActivity(i);
            finish();
        } else {
            super.onBackPressed();
        }
    }


    /*
        Select photo from the gallery
    */
    public void changePicture(View v) {
        // Asks the gallery for an image; the picked item's URI returns to onActivityResult under
        // ACTIVITY_SELECT_IMAGE.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, ACTIVITY_SELECT_IMAGE);
    }


    /*
        Execute update profile task
    */
    public void executeUpdateTask() {
        // The update and upload tasks share this dialog tag, so whichever task's callback runs
        // hides the same dialog.
        showProgressDialog(TAG_UPDATE_PROGRESS_DIALOG, getString(R.string.updating));
        // Sends the values just read by update, together with the current image path.
        mUpdateTask = new UpdateProfileTask(this, mFirstName, mLastName, mCompany, mPosition, mImagePath);
        mUpdateTask.execute();
    }

    /*
        Execute upload photo task
    */
    public void executeUploadPhotoTask()
    {
        showProgressDialog(TAG_UPDATE_PROGRESS_DIALOG, getString(R.string.updating));
        mUploadTask = new UploadPhotoTask(this, mImagePath);
        mUploadTask.execute();
    }



    //callbacks for upload and update
    public void onUpdateSuccessed(UserBean user) {
        mUpdateTask = null;
        hideProgressDialog(TAG_UPDATE_PROGRESS_DIALOG);

        // The returned user is stored in the configuration and as a local User row. notifyChange
        // on the users URI then lets observers of that URI reload.
        getConfig().setupUser(user);


        User.create(this, user, null);

        ContentResolver resolver = getContentResolver();
        Uri profileUri = BaseUserProvider.getUsersUri(this);
        resolver.notifyChange(profileUri, null, false);

        //if just editing then refresh the form
        if(TextUtils.isEmpty(mRedirect)) {
            refreshProfileForm();
        } else {
            skip(null);
        }
    }

    public void onUpdateFailed(final String pErrorMessage) {
        mUpdateTask = null;
        hideProgressDialog(TAG_UPDATE_PROGRESS_DIALOG);
        Toast.makeText(this, TextUtils.isEmpty(pErrorMessage) ? getString(R.string.error_try_again) : pErrorMessage, Toast.LENGTH_LONG).show();
    }

    public void onUpdateCancelled() {
        mUpdateTask = null;
        hideProgressDialog(TAG_UPDATE_PROGRESS_DIALOG);
    }

    public void onUploadSuccessed(final UserBean pUserBean) {
        mUploadTask = null;
        hideProgressDialog(TAG_UPDATE_PROGRESS_DIALOG);

        // Unlike onUpdateSuccessed, the configuration is left unchanged; only the local row,
        // observers of the users URI and the form are refreshed.
        User.create(this, pUserBean, null);

        ContentResolver resolver = getContentResolver();
        Uri profileUri = BaseUserProvider.getUsersUri(this);
        resolver.notifyChange(profileUri, null, false);

        refreshProfileForm();
    }

    public void onUploadFailed(final String pErrorMessage) {
        mUploadTask = null;
        hideProgressDialog(TAG_UPDATE_PROGRESS_DIALOG);
        Toast.makeText(this, TextUtils.isEmpty(pErrorMessage) ? getString(R.string.error_try_again) : pErrorMessage, Toast.LENGTH_LONG).show();
    }


    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        this.mCompany = company;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setPosition(String position) {
        this.mPosition = position;
    }


    @Override
    public void onLoadComplete(final Loader<Cursor> pLoader, final Cursor pData) {
        // An empty cursor leaves isAfterLast true, so the fields keep their current text. Only the
        // first row is read.
        pData.moveToFirst();
        System.out.println("moveToFirst");
        if(!pData.isAfterLast()) {

            mFirstNameTxt.setText(pData.getString(pData.getColumnIndex("first_name")));
            mLastNameTxt.setText(pData.getString(pData.getColumnIndex("last_name")));
            mCompanyTxt.setText(pData.getString(pData.getColumnIndex("organization")));
            mPositionTxt.setText(pData.getString(pData.getColumnIndex("position")));

            // The icon id is turned into an image URL by ItemDataBinder, then loaded into the
            // profile image view.
            String iconId = pData.getString(pData.getColumnIndex("icon_id"));

            ItemDataBinder binder = new ItemDataBinder(getApplicationContext());
            mImageLoader.displayImage(binder.getIconURL(iconId), mImageView);
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Only the gallery pick is handled. Any other request code, or a result that is not
        // RESULT_OK, only reaches super.
        switch(requestCode) {
            case ACTIVITY_SELECT_IMAGE:
                if(resultCode == RESULT_OK){
                    Uri selectedImage = imageReturnedIntent.getData();
                    // Asks the media provider for the DATA column, which holds the image's file
                    // path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getContentResolver().query(
                            selectedImage, filePathColumn, null, null, null);
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    mImagePath = cursor.getString(columnIndex);
                    cursor.close();

                    // Posts to m_handler instead of calling executeUploadPhotoTask directly, so
                    // the upload starts on a later pass of the main looper, after onActivityResult
                    // has returned.
                    m_handler.sendEmptyMessage(0);
                }
                break;
        }
    }
}
