/*
 * Holds one check-in as Gson reads it: the user id, display text, mode, update stamp and three
 * flags for posting it elsewhere. The location is a nested LocationBean built from the same JSON
 * object. Every value is a plain field with a matching getter and setter.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a Check-in object within the Galvotor API
 *
 */
public class CheckInBean {

    @SerializedName("display_value")
    private String mDisplayValue;

    @SerializedName("id")
    private Long mId;

    @SerializedName("location")
    private LocationBean mLocation;

    /**
     * Mode is kept as free text, and nothing here limits it to a fixed set of values.
     */
    @SerializedName("mode")
    private String mMode;

    /**
     * These three keys are camelCase, unlike the snake_case keys around them, so the JSON must
     * spell them exactly this way. As primitive booleans they read false when absent.
     */
    @SerializedName("postToFacebook")
    private boolean mPostToFacebook;

    @SerializedName("postToLinkedin")
    private boolean mPostToLinkedin;

    @SerializedName("postToTwitter")
    private boolean mPostToTwitter;

    /**
     * Kept as the raw string from the JSON, since no date parsing happens in this class.
     */
    @SerializedName("updated_on")
    private String mUpdatedOn;

    /**
     * Boxed Long, so a check-in whose JSON omits "user_id" holds null here rather than 0.
     */
    @SerializedName("user_id")
    private Long mUserId;

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public Long getId() {
        return mId;
    }

    public LocationBean getLocation() {
        return mLocation;
    }

    public String getMode() {
        return mMode;
    }

    public boolean getPostToFacebook() {
        return mPostToFacebook;
    }

    public boolean getPostToLinkedin() {
        return mPostToLinkedin;
    }

    public boolean getPostToTwitter() {
        return mPostToTwitter;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public Long getUserId() {
        return mUserId;
    }

    public void setDisplayValue(String displayValue) {
        mDisplayValue = displayValue;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setLocation(LocationBean location) {
        mLocation = location;
    }

    public void setMode(String mode) {
        mMode = mode;
    }

    public void setPostToFacebook(boolean postToFacebook) {
        mPostToFacebook = postToFacebook;
    }

    public void setPostToLinkedin(boolean postToLinkedin) {
        mPostToLinkedin = postToLinkedin;
    }

    public void setPostToTwitter(boolean postToTwitter) {
        mPostToTwitter = postToTwitter;
    }

    public void setUpdatedOn(String updatedOn) {
        mUpdatedOn = updatedOn;
    }

    public void setUserId(Long userId) {
        mUserId = userId;
    }

}
