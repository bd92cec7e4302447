package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One translated label of the conference, stored under its key.
 */
public class TranslationBean {

    @SerializedName("key")
    private String mKey;

    @SerializedName("value")
    private String mValue;

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return mValue;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public void setValue(String value) {
        mValue = value;
    }
}
