/*
 * Holds a collection id and an array of FeatureBean objects parsed by Gson from "features". The
 * array is null, not empty, when that key is missing, and the getter returns it without copying.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a FeatureCollection object within the Galvotor API.
 *
 */
public class FeatureCollectionBean {

    @SerializedName("features")
    private FeatureBean[] mFeatures;

    @SerializedName("id")
    private Long mId;

    public FeatureBean[] getFeatures() {
        return mFeatures;
    }

    public Long getId() {
        return mId;
    }

    public void setFeatures(FeatureBean[] features) {
        mFeatures = features;
    }

    public void setId(Long id) {
        mId = id;
    }

}
