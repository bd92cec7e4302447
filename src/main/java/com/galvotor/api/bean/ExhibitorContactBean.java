/*
 * Holds one contact's user id as a primitive long, which reads 0 when "user_id" is absent.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class ExhibitorContactBean {

    @SerializedName("user_id")
    private long mUserId;

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }
}
