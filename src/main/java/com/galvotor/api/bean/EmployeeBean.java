/*
 * Holds an organization and position pair, serialized by Gson under those two keys.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes an Employee object within the Galvotor API.
 *
 */
public class EmployeeBean {

    @SerializedName("organization")
    private String mOrganization;

    @SerializedName("position")
    private String mPosition;

    /**
     * Routes both values through the setters. It is the only constructor, so code that builds one
     * must pass both values, though either may be null.
     */
    public EmployeeBean(String organization, String position) {
        this.setOrganization(organization);
        this.setPosition(position);
    }

    public String getOrganization() {
        return mOrganization;
    }

    public String getPosition() {
        return mPosition;
    }

    public void setOrganization(String organization) {
        mOrganization = organization;
    }

    public void setPosition(String position) {
        mPosition = position;
    }
}
