/*
 * Holds a postal address parsed from JSON by Gson, with one String field per key and plain getters
 * and setters. The account and exhibitor beans nest arrays of this type under their "addresses"
 * key.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes an Address object within the Galvotor API.
 *
 */
public class AddressBean {

    /**
     * Every field is a String, so a key missing from the JSON leaves its field null rather than
     * empty. Check each part before joining parts into one line of text.
     */
    @SerializedName("city")
    private String mCity;

    /**
     * Country comes as both a code and a name under separate keys, and nothing here keeps the two
     * consistent with each other.
     */
    @SerializedName("country_code")
    private String mCountryCode;

    @SerializedName("country_name")
    private String mCountryName;

    @SerializedName("postal_code")
    private String mPostalCode;

    @SerializedName("state")
    private String mState;

    @SerializedName("street")
    private String mStreet;

    @SerializedName("street2")
    private String mStreet2;

    public String getCity() {
        return mCity;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getState() {
        return mState;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getStreet2() {
        return mStreet2;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public void setStreet2(String street2) {
        mStreet2 = street2;
    }
}
