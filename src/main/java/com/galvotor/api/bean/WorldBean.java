/*
 * Describes the world a map lives in: its bounds, name and id, its allowed zoom range, and its
 * false easting and northing offsets, all read by Gson from named JSON keys.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class WorldBean {

    @SerializedName("bounds")
    private BoundsBean mBounds;

    @SerializedName("false_easting")
    private String mFalseEasting;

    @SerializedName("false_northing")
    private String mFalseNorthing;

    @SerializedName("id")
    private Long mId;

    @SerializedName("max_zoom")
    private Long mMaxZoom;

    @SerializedName("min_zoom")
    private Long mMinZoom;

    @SerializedName("name")
    private String mName;

    public BoundsBean getBounds() {
        return mBounds;
    }

    public String getFalseEasting() {
        return mFalseEasting;
    }

    public String getFalseNorthing() {
        return mFalseNorthing;
    }

    public Long getId() {
        return mId;
    }

    public Long getMaxZoom() {
        return mMaxZoom;
    }

    public Long getMinZoom() {
        return mMinZoom;
    }

    public String getName() {
        return mName;
    }

    public void setBounds(BoundsBean mBounds) {
        this.mBounds = mBounds;
    }

    public void setFalseEasting(String mFalseEasting) {
        this.mFalseEasting = mFalseEasting;
    }

    public void setFalseNorthing(String mFalseNorthing) {
        this.mFalseNorthing = mFalseNorthing;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public void setMaxZoom(Long mMaxZoom) {
        this.mMaxZoom = mMaxZoom;
    }

    public void setMinZoom(Long mMinZoom) {
        this.mMinZoom = mMinZoom;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

}
