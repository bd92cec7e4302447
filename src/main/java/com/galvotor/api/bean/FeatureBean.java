/*
 * Holds a feature's nested properties, parsed by Gson from the "properties" key.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a Feature object with the Galvotor API.
 *
 */
public class FeatureBean {

    @SerializedName("properties")
    private FeaturePropertiesBean mProperties;

    /**
     * Unboxes the Long id from the properties object, so it throws NullPointerException when
     * either the properties or its id is null.
     */
    public long getFeatureId() {
        return mProperties.getId();
    }

    public FeaturePropertiesBean getProperties() {
        return mProperties;
    }

    public void setProperties(FeaturePropertiesBean properties) {
        mProperties = properties;
    }
}
