/*
 * Holds one account as Gson reads it from JSON. Each field is bound to the key named in its
 * SerializedName annotation, and each getter or setter only reads or replaces that one field.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Describes an Account object within the Galvotor API
 *
 */
public class AccountBean {

    @SerializedName("account_name")
    private String mAccountName;

    @SerializedName("addresses")
    private AddressBean[] mAddresses;

    @SerializedName("id")
    private Long mId;

    @SerializedName("web_links")
    private HashMap<String, String> mWebLinks;

    public String getAccountName() {
        return mAccountName;
    }

    public AddressBean[] getAddresses() {
        return mAddresses;
    }

    public Long getId() {
        return mId;
    }

    /**
     * Returns the stored map itself, not a copy, so edits by the caller change this bean. It is
     * null when the JSON has no "web_links" key.
     */
    public HashMap<String, String> getWebLinks() {
        return mWebLinks;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public void setAddresses(AddressBean[] addresses) {
        mAddresses = addresses;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setWebLinks(HashMap<String, String> webLinks) {
        mWebLinks = webLinks;
    }

}
