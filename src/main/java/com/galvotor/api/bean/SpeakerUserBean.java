/*
 * A minimal user reference from JSON: a display string and a boxed id that stays null when absent,
 * exposed through getters and setters.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class SpeakerUserBean {

    @SerializedName("display_value")
    private String mDisplayValue;

    @SerializedName("id")
    private Long mId;

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public Long getId() {
        return mId;
    }

    public void setDisplayValue(String mDisplayValue) {
        this.mDisplayValue = mDisplayValue;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }
}
