/*
 * Describes one sign-in provider as the server lists it: its display and internal names, an id, a
 * sort position and whether it may be used for signup. All are bound by @SerializedName and
 * reached through plain accessors.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in provider entry filled by Gson.
 */
public class RpxProviderBean {

    @SerializedName("descriptive_name")
    private String mDescriptiveName;

    @SerializedName("id")
    private Long mId;

    @SerializedName("enabled_for_signup")
    private boolean mIsEnabledForSignup;

    @SerializedName("name")
    private String mName;

    @SerializedName("position")
    private int mPosition;

    public String getDescriptiveName() {
        return mDescriptiveName;
    }

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public int getPosition() {
        return mPosition;
    }

    public boolean isEnabledForSignup() {
        return mIsEnabledForSignup;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public void setDescriptiveName(String mDescriptiveName) {
        this.mDescriptiveName = mDescriptiveName;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public void setEnabledForSignup(boolean mIsEnabledForSignup) {
        this.mIsEnabledForSignup = mIsEnabledForSignup;
    }

    public void setName(String mName) {
        this.mName = mName;
    }
}
