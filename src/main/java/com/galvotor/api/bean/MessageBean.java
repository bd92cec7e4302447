/*
 * Represents one message as Gson reads it: the sender and recipients as MessageItemBean values,
 * plus the subject, content, send time, state and an attached item. Every field except the
 * conference id takes its value from a named JSON key.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class MessageBean {

    @SerializedName("id")
    private Long mId;

    @SerializedName("subject")
    private String mSubject;

    @SerializedName("content")
    private String mContent;

    /**
     * Bound to "from_new", so a JSON "from" key would not fill it.
     */
    @SerializedName("from_new")
    private MessageItemBean mFrom;

    private Long mConferenceId;

    /**
     * Bound to "to_new"; null when absent, and a zero-length array for an empty JSON array.
     */
    @SerializedName("to_new")
    private MessageItemBean[] mTo;

    @SerializedName("sent_at")
    private String mSentAt;

    @SerializedName("item")
    private ItemBean mItem;

    @SerializedName("state")
    private String mState;

    public Long getConferenceId() {
        return mConferenceId;
    }

    public String getContent() {
        return mContent;
    }

    public MessageItemBean getFrom() {
        return mFrom;
    }

    public Long getId() {
        return mId;
    }

    public ItemBean getItem() {
        return mItem;
    }

    public String getSentAt() {
        return mSentAt;
    }

    public String getState() {
        return mState;
    }

    public String getSubject() {
        return mSubject;
    }

    public MessageItemBean[] getTo() {
        return mTo;
    }

    public void setConferenceId(Long mConferenceId) {
        this.mConferenceId = mConferenceId;
    }

    public void setContent(String mContent) {
        this.mContent = mContent;
    }

    public void setFrom(MessageItemBean mFrom) {
        this.mFrom = mFrom;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public void setItem(ItemBean mItem) {
        this.mItem = mItem;
    }

    public void setSentAt(String mSentAt) {
        this.mSentAt = mSentAt;
    }

    public void setState(String mState) {
        this.mState = mState;
    }

    public void setSubject(String mSubject) {
        this.mSubject = mSubject;
    }

    public void setTo(MessageItemBean[] mTo) {
        this.mTo = mTo;
    }
}
