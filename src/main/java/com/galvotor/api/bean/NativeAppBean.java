/*
 * Wraps the single value that Gson reads from a JSON object's "subdomain" key, and is null if that
 * key is absent.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class NativeAppBean {

    @SerializedName("subdomain")
    private String mSubdomain;

    public String getSubdomain() {
        return mSubdomain;
    }

    public void setSubdomain(String mSubdomain) {
        this.mSubdomain = mSubdomain;
    }
}
