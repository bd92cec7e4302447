/*
 * Models a user account from the server: names, email, state, employee record, icon id, tags, web
 * links and password fields, mostly bound by @SerializedName for Gson. Three more fields, for the
 * conference, the plain password and the token, carry no JSON key annotation and are reached
 * through their accessors. The three state helpers compare mCurrentState with fixed strings,
 * case-sensitively, and turn it into yes-or-no answers.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;
import com.galvotor.api.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class UserBean {

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("content")
    private String mContent;

    @SerializedName("current_state")
    private String mCurrentState;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("employee")
    private EmployeeBean mEmployee;

    @SerializedName("hashed_password")
    private String mHashedPassword;

    @SerializedName("icon_id")
    private Long mIconId;

    @SerializedName("id")
    private Long mId;

    @SerializedName("tags")
    private ArrayList<TagBean> mTags;

    @SerializedName("updated_on")
    private String mUpdatedOn;

    /**
     * Maps link names to link values from a JSON object. It is null when the key is absent, and
     * getWebLinks returns this same map.
     */
    @SerializedName("web_links")
    private HashMap<String, String> mWebLinks;

    private ConferenceBean mConference;
    private String mPassword;
    private String mToken;

    public ConferenceBean getConference() {
        return mConference;
    }

    public String getContent() {
        return mContent;
    }

    public String getCurrentState() {
        return mCurrentState;
    }

    public String getEmail() {
        return mEmail;
    }

    public EmployeeBean getEmployee() {
        return mEmployee;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getHashedPassword() {
        return mHashedPassword;
    }

    public Long getIconId() {
        return mIconId;
    }

    public Long getId() {
        return mId;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Returns the live list, so changes made by callers show up in this bean.
     */
    public ArrayList<TagBean> getTags() {
        return mTags;
    }

    public String getToken() {
        return mToken;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public HashMap<String, String> getWebLinks() {
        return mWebLinks;
    }

    /**
     * True only when the state is exactly "normal" or "admin". Because equals is case-sensitive,
     * "Admin" gives false. Any value that StringUtils.isEmpty flags returns false before equals
     * runs.
     */
    public boolean isStateAuthorized() {
        if (StringUtils.isEmpty(mCurrentState)) {
            return false;
        }

        return mCurrentState.equals("normal") || mCurrentState.equals("admin");
    }

    /**
     * Uses the same guard as isStateAuthorized, then is true only for the exact string
     * "setting_password".
     */
    public boolean isStateSettingPassword() {
        if (StringUtils.isEmpty(mCurrentState)) {
            return false;
        }

        return mCurrentState.equals("setting_password");
    }

    /**
     * Puts the literal first, so a null state returns false through String.equals without the
     * StringUtils guard. It reads the state through getCurrentState rather than the field.
     */
    public boolean isUnactivated() {
        return "unactivated".equals(getCurrentState());
    }

    public void setConference(ConferenceBean mConference) {
        this.mConference = mConference;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setCurrentState(String mCurrentState) {
        this.mCurrentState = mCurrentState;
    }

    public void setEmail(String mEmail) {
        this.mEmail = mEmail;
    }

    public void setEmployee(EmployeeBean mEmployee) {
        this.mEmployee = mEmployee;
    }

    public void setFirstName(String mFirstName) {
        this.mFirstName = mFirstName;
    }

    public void setHashedPassword(String mHashedPassword) {
        this.mHashedPassword = mHashedPassword;
    }

    public void setIconId(Long mIconId) {
        this.mIconId = mIconId;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public void setLastName(String mLastName) {
        this.mLastName = mLastName;
    }

    public void setPassword(String mPassword) {
        this.mPassword = mPassword;
    }

    public void setTags(ArrayList<TagBean> mTags) {
        this.mTags = mTags;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public void setUpdatedOn(String mUpdatedOn) {
        this.mUpdatedOn = mUpdatedOn;
    }

    public void setWebLinks(HashMap<String, String> mWebLinks) {
        this.mWebLinks = mWebLinks;
    }

}
