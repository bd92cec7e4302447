package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Lightweight representation of a tag attached to an account
 */
public class AccountTagBean extends TagBean {

    /**
     * Primitive int, so a missing "item_key_id" key reads as 0, not null.
     */
    @SerializedName("item_key_id")
    private int mItemKeyId;

    public int getItemKeyId() {
        return mItemKeyId;
    }

    public void setItemKeyId(int itemKeyId) {
        mItemKeyId = itemKeyId;
    }
}
