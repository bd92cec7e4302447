/*
 * Carries one track as Gson reads it from the server's JSON, each field tied to the key named in
 * its annotation; setters allow building or editing a track outside parsing.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The track an event belongs to. The position orders the tracks.
 */
public class TrackBean {

    @SerializedName("id")
    private Long mId;

    @SerializedName("name")
    private String mName;

    /**
     * An Integer rather than an int, so a track sent without a position is left null instead of 0.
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
