package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A sender or recipient of a message: the item's id and its type, e.g. "user" or "exhibitor".
 */
public class MessageItemBean {

    @SerializedName("id")
    private Long mId;

    @SerializedName("type")
    private String mType;

    public Long getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setType(String type) {
        mType = type;
    }
}
