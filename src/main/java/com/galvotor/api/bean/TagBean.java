package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A tag as the server sends it. The name of a child tag carries its parents, e.g. "Parent>Child".
 */
public class TagBean {

    @SerializedName("id")
    private Long mId;

    @SerializedName("name")
    private String mName;

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }
}
