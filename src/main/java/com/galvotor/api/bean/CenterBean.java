/*
 * Holds a list of coordinates from the "coordinates" JSON key. The field is public and is also
 * exposed through its getter and setter, and its length is not checked.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Describes a CenterBean object within the Galvotor API.
 *
 */
public class CenterBean {

    @SerializedName("coordinates")
    public ArrayList<Double> mCoordinates;

    public ArrayList<Double> getCoordinates() {
        return mCoordinates;
    }

    public void setCoordinates(ArrayList<Double> coordinates) {
        mCoordinates = coordinates;
    }
}
