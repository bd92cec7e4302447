/*
 * Pairs a speaker type string with a user id, both read by Gson.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class SpeakerBean {

    @SerializedName("speaker_type")
    private String mSpeakerType;

    @SerializedName("user_id")
    private long mUserId;

    public String getSpeakerType() {
        return mSpeakerType;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setSpeakerType(String mSpeakerType) {
        this.mSpeakerType = mSpeakerType;
    }

    public void setUserId(long mUserId) {
        this.mUserId = mUserId;
    }
}
