package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes an Icon object within Galvotor API.
 *
 */
public class IconBean {

    /**
     * Boxed, so a missing id stays null.
     */
    @SerializedName("id")
    private Long mId;

    public Long getId() {
        return mId;
    }

    public void setId(Long id) {
        mId = id;
    }
}
