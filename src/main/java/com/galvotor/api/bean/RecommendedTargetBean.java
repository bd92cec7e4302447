/*
 * Carries only the "id" of a recommended target, boxed so that an absent id reads as null.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class RecommendedTargetBean {

    @SerializedName("id")
    private Long mId;

    public Long getId() {
        return mId;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }
}
