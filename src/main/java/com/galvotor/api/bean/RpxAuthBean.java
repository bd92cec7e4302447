/*
 * Holds one sign-in link as Gson reads it: the identifier and username as strings, plus numeric
 * provider and user ids.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class RpxAuthBean {

    @SerializedName("identifier")
    private String mIdentifier;

    @SerializedName("provider_id")
    private long mProviderId;

    @SerializedName("user_id")
    private long mUserId;

    @SerializedName("username")
    private String mUsername;

    public String getIdentifier() {
        return mIdentifier;
    }

    public long getProviderId() {
        return mProviderId;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getUsername() {
        return mUsername;
    }

    public void setIdentifier(String mIdentifier) {
        this.mIdentifier = mIdentifier;
    }

    public void setProviderId(long mProviderId) {
        this.mProviderId = mProviderId;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }

    public void setUsername(String mUsername) {
        this.mUsername = mUsername;
    }
}
