/*
 * Holds one sponsorship level as Gson fills it from the server's JSON, matching each field to the
 * key in its annotation; the setters let other code build or change a level by hand.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A sponsorship level of the conference. The position orders the levels.
 */
public class SponsorshipBean {

    @SerializedName("id")
    private Long mId;

    @SerializedName("name")
    private String mName;

    /**
     * Boxed, so a level whose JSON has no position keeps null here, not 0.
     */
    @SerializedName("position")
    private Integer mPosition;

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public Integer getPosition() {
        return mPosition;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPosition(Integer position) {
        mPosition = position;
    }
}
