package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a FeatureProperties object withing the Galvotor API.
 *
 */
public class FeaturePropertiesBean {

    /**
     * Boxed; FeatureBean.getFeatureId fails if this is null.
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
