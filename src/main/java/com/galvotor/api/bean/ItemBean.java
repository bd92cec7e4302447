/*
 * Holds one item record that Gson fills from JSON, with each field bound to its server key by
 * @SerializedName. Nested parts such as the article, icon and phone list are beans of their own.
 * Values are read back through plain getters and replaced through setters, with no checks or
 * conversion.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class ItemBean {

    @SerializedName("article")
    private ArticleBean mArticle;

    @SerializedName("created_on_unixtime")
    private String mCreatedOn;

    @SerializedName("display_value")
    private String mDisplayValue;

    @SerializedName("icon")
    private IconBean mIcon;

    @SerializedName("id")
    private Long mId;

    @SerializedName("phones")
    private PhoneBean[] mPhones;

    @SerializedName("rating")
    private String mRating;

    @SerializedName("tags")
    private String[] mTags;

    @SerializedName("updated_on")
    private String mUpdatedOn;

    public ArticleBean getArticle() {
        return mArticle;
    }

    public String getCreatedOn() {
        return mCreatedOn;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public IconBean getIcon() {
        return mIcon;
    }

    public Long getId() {
        return mId;
    }

    /**
     * Returns the stored array itself, so writes into it change this item.
     */
    public PhoneBean[] getPhones() {
        return mPhones;
    }

    public String getRating() {
        return mRating;
    }

    public String[] getTags() {
        return mTags;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public void setArticle(ArticleBean mArticle) {
        this.mArticle = mArticle;
    }

    public void setCreatedOn(String mCreatedOn) {
        this.mCreatedOn = mCreatedOn;
    }

    public void setDisplayValue(String mDisplayValue) {
        this.mDisplayValue = mDisplayValue;
    }

    public void setIcon(IconBean mIcon) {
        this.mIcon = mIcon;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public void setPhones(PhoneBean[] mPhones) {
        this.mPhones = mPhones;
    }

    public void setRating(String mRating) {
        this.mRating = mRating;
    }

    public void setTags(String[] mTags) {
        this.mTags = mTags;
    }

    public void setUpdatedOn(String mUpdatedOn) {
        this.mUpdatedOn = mUpdatedOn;
    }

}
