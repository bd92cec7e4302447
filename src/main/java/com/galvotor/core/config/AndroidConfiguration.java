/*
 * Keeps the app's sign-in and conference setup on top of a single device account, reached through
 * ZAccountManager, and the GLOBAL_PREFS shared preferences. Account user data holds the user id,
 * hashed password, active conference id and sync flags. The preferences hold the database version
 * and per-user completion flags. User and Conference objects are loaded lazily and cached in
 * fields, and invalidateData drops that cache. addAccount and addAnonymousUser create or update
 * the account, reset the database, record its version and then store the user or conference. The
 * account has to exist before any user-data setter runs, because those setters throw
 * AccountNotFoundException when there is no account. getConfiguration copies domain, subdomain,
 * user agent, token and anonymous flag into a SimpleConfiguration.
 */
package com.galvotor.core.config;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.galvotor.api.bean.ConferenceBean;
import com.galvotor.api.bean.UserBean;
import com.galvotor.api.config.Configuration;
import com.galvotor.api.config.SimpleConfiguration;
import com.galvotor.core.R;
import com.galvotor.core.contentproviders.BaseCheckInProvider;
import com.galvotor.core.contentproviders.BaseConferenceProvider;
import com.galvotor.core.contentproviders.BaseEventProvider;
import com.galvotor.core.contentproviders.BaseExhibitorProvider;
import com.galvotor.core.contentproviders.BaseMapProvider;
import com.galvotor.core.contentproviders.BaseMessageProvider;
import com.galvotor.core.contentproviders.BaseUserProvider;
import com.galvotor.core.contentproviders.GalvotorProvider;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.Conference;
import com.galvotor.core.models.User;
import com.galvotor.core.services.GalvotorDataSyncService;
import com.galvotor.core.util.PackageUtils;

import java.io.IOException;

public class AndroidConfiguration implements Configuration {
    private static final String TAG = AndroidConfiguration.class.getSimpleName();

    public static final String GLOBAL_PREFS = "global_prefs";
    /**
     * Mirrors the ZAccountManager constants: the anonymous session is an account named ANONYMOUS,
     * and its user id is reported as -1.
     */
    public static final long ANONYMOUS_USER_ID = ZAccountManager.ANONYMOUS_USER_ID;
    public static final String ANONYMOUS = ZAccountManager.ANONYMOUS;

    public static final String USER_ID = "user_id";
    /**
     * The two completion keys are used as prefixes with "_" and the user id appended, for example
     * "is_profile_setup_complete_42", so each user on the device keeps separate flags.
     */
    public static final String IS_TAG_SELECTION_COMPLETE = "is_tag_selection_complete";
    public static final String IS_PROFILE_SETUP_COMPLETE = "is_profile_setup_complete";
    public static final String USER_STATUS = "user_status";

    public static final String USER_HASHED_PASSWORD = "user_hashed_password";
    public static final String CONFERENCE_ID = "conference_id";

    private Context mContext;
    private Conference mConference;
    private User mUser;
    private String mDomain;
    private String mUserAgent;
    private ZAccountManager mAccountManager;
    /**
     * True only when the two-argument constructor got a null conference id. In that case
     * getConference and getConferenceId return null even if the account stores a conference id.
     */
    private boolean mIsConferenceIdArgNull = false;

    private static GalvotorDatabase sInstance = null;

    public AndroidConfiguration(Context context) {
        mContext = context;
        // The API domain comes from the config_domain string resource and is fixed for the life of
        // the instance.
        mDomain = mContext.getString(R.string.config_domain);
        mAccountManager = new ZAccountManager(context);
    }

    /**
     * Creates Configuration with
     * @param conferenceId as default active conference (if it is not null)
     */
    public AndroidConfiguration(Context context, Long conferenceId) {
        this(context);

        if (conferenceId != null) {
            // The conference is loaded eagerly here, so getConference and getConferenceId use it
            // without reading the stored id.
            mConference = Conference.findById(context, conferenceId);
            mIsConferenceIdArgNull = false;
        } else {
            mIsConferenceIdArgNull = true;
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void clearPassword() {
        mAccountManager.clearPassword();
    }

    public User getUser() {
        Long userId = getUserId();

        // The user is loaded once and cached. For an anonymous account nothing is loaded, so the
        // result is whatever is cached, which is null after invalidateData.
        if (mUser == null && !isAnonymousUser()) {
            mUser = User.findById(mContext, userId);
            // The email is taken from the account name, not from the stored user row.
            mUser.setEmail(getEmail());
        }

        return mUser;
    }

    public Conference getConference() {
        if (mIsConferenceIdArgNull) {
            return null;
        }

        // A cache miss falls back to the conference id stored on the account. With no stored id
        // the result stays null.
        if (mConference == null) {
            Long conferenceId = getConferenceId();

            if (conferenceId != null) {
                mConference = Conference.findById(mContext, conferenceId);
            }
        }

        return mConference;
    }

    public boolean isConferencePublic() {
        boolean result = false;

        // getConference fills mConference, so reading the field afterwards gives the same object.
        if (getConference() != null) {
            result = mConference.isPublic();
        }

        return result;
    }

    public Account getAccount() {
        return mAccountManager.getAccount();
    }

    public Account getAccountWithError() {
        return mAccountManager.getAccountWithError();
    }

    public boolean removeAccount() {
        return mAccountManager.removeAccount();
    }

    public String updateAuthToken(boolean notifyAuthFailure) throws
            OperationCanceledException, IOException, AuthenticatorException {
        return mAccountManager.updateAuthToken(notifyAuthFailure);
    }

    public void invalidateAuthToken() {
        mAccountManager.invalidateAuthToken();
    }

    /**
     * Builds from a fresh instance rather than from the caller's, so cached state and the
     * conference override of other instances play no part. For example, a conference id of 17
     * gives that conference's stored subdomain, and null gives "my".
     */
    public static Configuration getConfiguration(Context appContext, Long conferenceId) {
        AndroidConfiguration config = new AndroidConfiguration(appContext);
        SimpleConfiguration sConfig = new SimpleConfiguration();

        sConfig.setDomain(config.getDomain());

        if (conferenceId != null) {
            sConfig.setSubdomain(Conference.getSubdomain(appContext, conferenceId));
        } else {
            sConfig.setSubdomain("my");
        }

        sConfig.setUserAgent(config.getUserAgent());
        sConfig.setToken(config.getToken());
        sConfig.setAnonymousFlag(config.isAnonymousUser());
        return sConfig;
    }

    /**
     * Set up methods ********************************************************
     */

    public void addAnonymousUser(ConferenceBean conferenceBean) {
        // The anonymous account uses ANONYMOUS as its name, password and token. It is created
        // first because setupConference stores the conference id as account user data. The
        // conference is written after the database reset so that the reset does not wipe it.
        mAccountManager.createOrUpdateAccount(ANONYMOUS, ANONYMOUS, ANONYMOUS);
        setupDatabase();
        setDbVersion(GalvotorDatabase.DB_VERSION);

        setupConference(conferenceBean);
        invalidateData();
    }

    public void addAccount(UserBean userBean) {

        // Full setup runs only when there is no account yet or the current one is anonymous.
        // Otherwise only the credentials are updated, which createOrUpdateAccount does only when
        // the existing account has the same email.
        if (mAccountManager.canAddAccount()) {
            mAccountManager.createOrUpdateAccount(userBean.getEmail(),
                    userBean.getPassword(), userBean.getToken());
            setupDatabase();
            setDbVersion(GalvotorDatabase.DB_VERSION);

            setupUser(userBean);

            // Automatic sync is enabled only in the non-branded app.
            if (!isBrandedApp())
                setupSync(mAccountManager.getAccount());
        } else {
            mAccountManager.createOrUpdateAccount(userBean.getEmail(),
                                                  userBean.getPassword(),
                                                  userBean.getToken());
        }

        invalidateData();
    }

    /**
     * Clears the cached user and conference so the next getters reload them. It also replaces the
     * account manager wrapper with a new one built on the same context.
     */
    public void invalidateData() {
        mUser = null;
        mConference = null;
        mAccountManager = new ZAccountManager(mContext);
    }

    public void setupUser(UserBean userBean) {
        ContentResolver resolver = mContext.getContentResolver();

        User.create(mContext, userBean, null);
        // The user is re-read after creation so the cache holds the stored row.
        mUser = User.findById(mContext, userBean.getId());

        // save User data
        setUserId(userBean.getId());
        setUserHashedPassword(userBean.getHashedPassword());
        // Notifies observers of the users URI so that cursors over it reload; the final false asks
        // for no network sync.
        resolver.notifyChange(BaseUserProvider.getUsersUri(mContext), null, false);

        ConferenceBean conferenceBean = userBean.getConference();
        if (conferenceBean != null) {
            // A user may arrive without a conference, and then the stored conference id is left as
            // it was.
            setupConference(conferenceBean);
        }
    }

    public void setupConference(ConferenceBean conferenceBean) {
        Conference.createOrUpdate(mContext, conferenceBean);
        // The conference is read back from the database after the write, so the cache matches the
        // stored row.
        mConference = Conference.findById(mContext, conferenceBean.getId());

        // save Conference data
        setConferenceId(conferenceBean.getId());
        mContext.getContentResolver().notifyChange(
                BaseConferenceProvider.getConferencesUri(mContext), null, false);
    }

    /**
     * Resets the whole local database, so every call site runs it before writing the new user or
     * conference.
     */
    public void setupDatabase() {
        GalvotorDatabase db = new GalvotorDatabase(mContext);
        db.resetDatabase();
        db.close();
    }

    /**
     * Requires the account to exist already; each of the eight provider authorities is set to sync
     * automatically with it.
     */
    public void setupSync(Account account) {
        // Enable automatic sync for every ContentProvider authority
        ContentResolver.setSyncAutomatically(account,
                BaseConferenceProvider.getAuthority(mContext), true);
        ContentResolver.setSyncAutomatically(account,
                BaseCheckInProvider.getAuthority(mContext), true);
        ContentResolver.setSyncAutomatically(account,
                BaseEventProvider.getAuthority(mContext), true);
        ContentResolver.setSyncAutomatically(account,
                GalvotorProvider.getAuthority(mContext), true);
        ContentResolver.setSyncAutomatically(account,
                BaseMapProvider.getAuthority(mContext), true);
        ContentResolver.setSyncAutomatically(account,
                BaseMessageProvider.getAuthority(mContext), true);
        ContentResolver.setSyncAutomatically(account,
                BaseUserProvider.getAuthority(mContext), true);
        ContentResolver.setSyncAutomatically(account,
                BaseExhibitorProvider.getAuthority(mContext), true);
    }

    public boolean canAddAccount() {
        return mAccountManager.canAddAccount();
    }

    public boolean isAuthorized() {
        // The anonymous account also stores a non-empty token, so an anonymous session counts as
        // authorized.
        return !TextUtils.isEmpty(getToken());
    }

    public boolean isTagSelectionComplete() {
        SharedPreferences settings = mContext.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_TAG_SELECTION_COMPLETE + "_" + getUserId(), false);
    }

    public boolean isProfileSetupComplete() {
        SharedPreferences settings = mContext.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
        return settings.getBoolean(IS_PROFILE_SETUP_COMPLETE + "_" + getUserId(), false);
    }

    public void setProfileSetupCompletion(boolean val) {
        SharedPreferences settings = mContext.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_PROFILE_SETUP_COMPLETE + "_" + getUserId(), val);
        // commit writes synchronously, so the flag is on disk before the method returns.
        editor.commit();
    }

    public void setTagSelectionCompletion(boolean val) {
        SharedPreferences settings = mContext.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_TAG_SELECTION_COMPLETE + "_" + getUserId(), val);
        editor.commit();
    }

    public void setDbVersion(int version){
        SharedPreferences settings = mContext.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DB_VERSION", version);
        editor.commit();
    }

    /**
     * Returns -1 when no version was ever recorded.
     */
    public int getDbVersion() {
        return mContext.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE)
                .getInt("DB_VERSION", -1);
    }

    /**
     * This method also writes to the preferences. When the stored version differs from
     * GalvotorDatabase.DB_VERSION, it stores the current version and returns true. For example,
     * stored 5 with current 6 stores 6 and returns true, and the next call returns false. A first
     * run, where the stored value is -1, also returns true.
     */
    public boolean isUpgradePending() {
        boolean upgraded = false;
        SharedPreferences settings = mContext.getSharedPreferences(GLOBAL_PREFS, Context.MODE_PRIVATE);
        int oldVersion = settings.getInt("DB_VERSION", -1);
        int currentVersion = GalvotorDatabase.DB_VERSION;
        if (currentVersion != oldVersion) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("DB_VERSION", currentVersion);
            editor.commit();
            upgraded = true;
        }
        return upgraded;
    }


    /**
     * Getters and Setters
     * *******************************************************
     */

    public String getEmail() {
        return mAccountManager.getEmail();
    }

    public String getPassword() {
        return mAccountManager.getPassword();
    }

    @Override
    public String getToken() {
       return mAccountManager.getToken();
    }

    @Override
    public String getDomain() {
        return mDomain;
    }

    @Override
    public String getSubdomain() {
        String subdomain = "my";
        if (getConference() != null) {
            subdomain = mConference.getSubdomain();
        }
        return subdomain;
    }

    @Override
    public boolean isAnonymousUser() {
        return mAccountManager.isAnonymousUser();
    }

    public boolean isConferenceActive() {
        // Follows getConferenceId, so an instance built with a null conference id always reports
        // false.
        return getConferenceId() != null;
    }

    public void setConferenceId(Long id) {
        String result;
        // A null id is stored as null user data, which getConferenceId reads back as no
        // conference.
        if(id == null) {
            result = null;
        } else {
            result = Long.toString(id);
        }
        mAccountManager.setUserData(CONFERENCE_ID, result);
    }

    public Long getConferenceId() {
        if (mIsConferenceIdArgNull) {
            return null;
        }

        // The cached conference wins over the id stored on the account.
        if (mConference != null) {
            return mConference.getId();
        } else {
            String value = mAccountManager.getUserData(CONFERENCE_ID);
            // A missing or empty value gives null; a stored "17" gives 17L.
            return TextUtils.isEmpty(value) ? null : Long.parseLong(value);
        }
    }

    public String getUserState() {
        String state = null;
        if(getUser() != null) {
            // The second getUser call returns the object cached by the first.
            state = getUser().getCurrentState();
        }
        return state;
    }

    public void setPassword(String password) {
        mAccountManager.setPassword(password);
    }

    public void setToken(String token) {
        mAccountManager.setToken(token);
    }

    public boolean isUserUnactivated() {
        String state = getUserState();
        return !TextUtils.isEmpty(state) && state.equals("unactivated");
    }

    public boolean isUserSettingPasswordState() {
        String state = getUserState();
        return !TextUtils.isEmpty(state) && state.equals("setting_password");
    }

    /**
     * Throws AccountNotFoundException when no account exists, as do all the user-data setters
     * here.
     */
    public void setUserId(long id) {
        mAccountManager.setUserData(USER_ID, Long.toString(id));
    }

    public void setUserHashedPassword(String hashedPassword) {
        mAccountManager.setUserData(USER_HASHED_PASSWORD, hashedPassword);
    }

    public Long getUserId() {
        // An anonymous account always reports -1, whatever is stored under USER_ID.
        if (isAnonymousUser()) {
            return ANONYMOUS_USER_ID;
        }

        String value = mAccountManager.getUserData(USER_ID);
        return TextUtils.isEmpty(value) ? null : Long.parseLong(value);
    }

    public String getUserHashedPassword() {
        return isAnonymousUser() ? null : mAccountManager.getUserData(USER_HASHED_PASSWORD);
    }

    /**
     * Datasync flag *******************************
     */

    public boolean isFirstSync(String key) {
        // Per-key flag: a missing value counts as a first sync (true), and a stored "false" gives
        // false.
        String value = mAccountManager.getUserData(key);
        return !TextUtils.isEmpty(value) ? Boolean.parseBoolean(value) : true;
    }

    public void setFirstSyncFlag(String key, boolean value) {
        mAccountManager.setUserData(key, Boolean.toString(value));
    }

    @Override
    public String getUserAgent() {
        // Built lazily and kept. If buildUserAgent returns null, the build is tried again on the
        // next call.
        if (TextUtils.isEmpty(mUserAgent))
            setUserAgent(buildUserAgent());
        return mUserAgent;
    }

    public void setUserAgent(String ua) {
        mUserAgent = ua;
    }

    public String buildUserAgent() {
        String userAgent = null;
        try {
            PackageManager manager = mContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
            // Example: "Galvotor (Android 13) com.example.app/120 (1.2.0)". Returns null if the
            // package lookup fails.
            userAgent = "Galvotor (Android " + Build.VERSION.RELEASE + ") " +
                    info.packageName + "/" + info.versionCode + " (" + info.versionName + ")";
        } catch (PackageManager.NameNotFoundException e) { /* Make compiler happy */ }
        return userAgent;
    }

    public boolean isBrandedApp() {
        return PackageUtils.getInstance(mContext).isBrandedApp();
    }

    public boolean isExhibitorApp() {
        return PackageUtils.getInstance(mContext).isExhibitorApp();
    }

    public int getFirstSyncStatus() {
        // The status is stored under the key "GalvotorDataSyncService"; a missing value means
        // SYNC_NOT_YET_STARTED.
        String value = mAccountManager.getUserData("GalvotorDataSyncService");
        return !TextUtils.isEmpty(value) ? Integer.parseInt(value) : GalvotorDataSyncService.SYNC_NOT_YET_STARTED;
    }

    public void setFirstSyncStatus(int status) {
        mAccountManager.setUserData("GalvotorDataSyncService",
                Integer.toString(status));
    }

    public void setFirstSyncFlag(boolean value) {
        // Stored as the status that getFirstSyncStatus reads: true means a first sync is required.
        mAccountManager.setUserData("GalvotorDataSyncService",
                Integer.toString(value ? GalvotorDataSyncService.SYNC_NOT_YET_STARTED : GalvotorDataSyncService.SYNC_FINISHED));
    }

    public boolean isFirstSyncRequired() {
        // Any status other than the two checked here makes both isFirstSyncRequired and
        // isFirstSyncComplete return false.
        return getFirstSyncStatus() == GalvotorDataSyncService.SYNC_NOT_YET_STARTED;
    }

    public boolean isFirstSyncComplete() {
        return getFirstSyncStatus() == GalvotorDataSyncService.SYNC_FINISHED;
    }
}
