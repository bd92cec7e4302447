/*
 * Holds one booth as Gson reads it from JSON. ExhibitorBean carries an array of these under its
 * "booths" key.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a BoothBean object within the Galvotor API.
 *
 */
public class BoothBean {

    @SerializedName("booth_name")
    private String mBoothName;

    @SerializedName("building_name")
    private String mBuildingName;

    @SerializedName("id")
    private Long mId;

    /**
     * The "map" key is read as a number, so this holds a Long, not a nested object. It stays null
     * when the key is absent.
     */
    @SerializedName("map")
    private Long mMap;

    public String getBoothName() {
        return mBoothName;
    }

    public String getBuildingName() {
        return mBuildingName;
    }

    public Long getId() {
        return mId;
    }

    public Long getMap() {
        return mMap;
    }

    public void setBoothName(String boothName) {
        mBoothName = boothName;
    }

    public void setBuildingName(String buildingName) {
        mBuildingName = buildingName;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setMap(Long map) {
        mMap = map;
    }

}
