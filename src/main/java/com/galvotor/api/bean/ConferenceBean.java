/*
 * Holds a conference as Gson reads it: name, subdomain, start and finish strings, a list of days,
 * a timezone, hashtags and several boolean switches. Times and days stay as unparsed strings, and
 * nothing here relates them to the timezone field. Boolean fields read false when their key is
 * missing, while object fields stay null.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Describes a Conference object within the Galvotor API
 *
 */
public class ConferenceBean {

    /**
     * "current_state" is kept as free text, with no fixed set of values enforced here.
     */
    @SerializedName("current_state")
    private String mCurrentState;

    /**
     * Day strings are kept in the order and format the JSON sends them, and neither is checked.
     */
    @SerializedName("days")
    private ArrayList<String> mDays;

    @SerializedName("ems_activated")
    private boolean mEmsActivated;

    @SerializedName("finish")
    private String mFinish;

    /**
     * A single string, not a list, so any splitting into separate tags is left to callers.
     */
    @SerializedName("hashtags")
    private String mHashtags;

    @SerializedName("id")
    private Long mId;

    @SerializedName("is_oauth")
    private boolean mIsOauth;

    @SerializedName("is_open")
    private boolean mIsOpen;

    @SerializedName("is_public")
    private boolean mIsPublic;

    @SerializedName("name")
    private String mName;

    @SerializedName("start")
    private String mStart;

    @SerializedName("subdomain")
    private String mSubdomain;

    @SerializedName("timezone")
    private String mTimezone;

    @SerializedName("updated_on")
    private String mUpdatedOn;

    public String getCurrentState() {
        return mCurrentState;
    }

    public ArrayList<String> getDays() {
        return mDays;
    }

    public boolean getEmsActivated() {
        return mEmsActivated;
    }

    public String getFinish() {
        return mFinish;
    }

    public String getHashtags() {
        return mHashtags;
    }

    public Long getId() {
        return mId;
    }

    /**
     * Returns the same field as isPublic(), since both names read mIsPublic.
     */
    public boolean getIsPublic() {
        return mIsPublic;
    }

    public String getName() {
        return mName;
    }

    public String getStart() {
        return mStart;
    }

    public String getSubdomain() {
        return mSubdomain;
    }

    /**
     * Raw timezone text from the JSON, not turned into a zone object here.
     */
    public String getTimezone() {return mTimezone;}

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    /**
     * isOauth and isOpen read the "is_oauth" and "is_open" flags. These two have no getIs-style
     * variant.
     */
    public boolean isOauth() {
        return mIsOauth;
    }

    public boolean isOpen() { return mIsOpen; }

    public boolean isPublic() {
        return mIsPublic;
    }

    public void setCurrentState(String currentState) {
        mCurrentState = currentState;
    }

    public void setDays(ArrayList<String> days) {
        mDays = days;
    }

    public void setEmsActivated(boolean emsActivated) {
        mEmsActivated = emsActivated;
    }

    public void setFinish(String finish) {
        mFinish = finish;
    }

    public void setHashtags(String hashtags) {
        mHashtags = hashtags;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setIsOauth(boolean isOauth) {
        mIsOauth = isOauth;
    }

    public void setIsOpen(boolean isOpen) {
        mIsOpen = isOpen;
    }

    public void setIsPublic(boolean isPublic) {
        mIsPublic = isPublic;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setStart(String start) {
        mStart = start;
    }

    public void setSubdomain(String subdomain) {
        mSubdomain = subdomain;
    }

    public void setTimezone(String timezone) { mTimezone = timezone; }

    public void setUpdatedOn(String updatedOn) {
        mUpdatedOn = updatedOn;
    }
}
