/*
 * Holds x and y ranges plus an srid value, all read by Gson from the matching JSON keys. Nothing
 * here checks that each minimum is below its maximum.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a Bounds object within the Galvotor API.
 *
 */
public class BoundsBean {

    @SerializedName("srid")
    private Long mSrid;

    /**
     * Boxed Double rather than double, so a bound missing from the JSON stays null instead of
     * becoming 0.0. Unboxing it without a null check throws NullPointerException.
     */
    @SerializedName("xmax")
    private Double mXmax;

    @SerializedName("xmin")
    private Double mXmin;

    @SerializedName("ymax")
    private Double mYmax;

    @SerializedName("ymin")
    private Double mYmin;

    public Long getSrid() {
        return mSrid;
    }

    public Double getXmax() {
        return mXmax;
    }

    public Double getXmin() {
        return mXmin;
    }

    public Double getYmax() {
        return mYmax;
    }

    public Double getYmin() {
        return mYmin;
    }

    public void setSrid(Long srid) {
        mSrid = srid;
    }

    public void setXmax(Double xmax) {
        mXmax = xmax;
    }

    public void setXmin(Double xmin) {
        mXmin = xmin;
    }

    public void setYmax(Double ymax) {
        mYmax = ymax;
    }

    public void setYmin(Double ymin) {
        mYmin = ymin;
    }
}
