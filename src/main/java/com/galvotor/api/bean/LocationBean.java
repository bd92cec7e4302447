package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Where an event or a check-in takes place: the located item's id, name and type.
 */
public class LocationBean {

    @SerializedName("id")
    private Long mId;

    @SerializedName("name")
    private String mName;

    @SerializedName("type")
    private String mType;

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setType(String type) {
        mType = type;
    }
}
