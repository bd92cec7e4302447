/*
 * Holds one event as Gson reads it: content text, start and finish strings, a location, speakers,
 * tags and a track, each nested type parsed from the same JSON object. The parent and icon ids are
 * plain numbers, and nothing here resolves them to objects. Getters return the stored arrays and
 * lists themselves, so changes made through them alter the bean.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Describes an Event object within the Galvotor API.
 *
 */
public class EventBean {

    @SerializedName("content")
    private String mContent;

    @SerializedName("finish")
    private String mFinish;

    @SerializedName("icon_id")
    private Long mIconId;

    @SerializedName("id")
    private Long mId;

    @SerializedName("location")
    private LocationBean mLocation;

    @SerializedName("name")
    private String mName;

    /**
     * Boxed Long, null when the event's JSON has no "parent_id" key.
     */
    @SerializedName("parent_id")
    private Long mParentId;

    /**
     * Speakers arrive as an array while tags use an ArrayList, and Gson builds whichever type the
     * field declares.
     */
    @SerializedName("speakers")
    private SpeakerBean[] mSpeakers;

    @SerializedName("start")
    private String mStart;

    /**
     * Declared with the base TagBean type, so Gson creates plain TagBean objects and the extra
     * fields of subclasses such as AccountTagBean are not filled here.
     */
    @SerializedName("tags")
    private ArrayList<TagBean> mTags;

    @SerializedName("track")
    private TrackBean mTrack;

    @SerializedName("updated_on")
    private String mUpdatedOn;

    public String getContent() {
        return mContent;
    }

    public String getFinish() {
        return mFinish;
    }

    public Long getIconId() {
        return mIconId;
    }

    public Long getId() {
        return mId;
    }

    public LocationBean getLocation() {
        return mLocation;
    }

    public String getName() {
        return mName;
    }

    public Long getParentId() {
        return mParentId;
    }

    public SpeakerBean[] getSpeakers() {
        return mSpeakers;
    }

    public String getStart() {
        return mStart;
    }

    public ArrayList<TagBean> getTags() {
        return mTags;
    }

    public TrackBean getTrack() {
        return mTrack;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setFinish(String finish) {
        mFinish = finish;
    }

    public void setIconId(Long iconId) {
        mIconId = iconId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setLocation(LocationBean location) {
        mLocation = location;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setParentId(Long parentId) {
        mParentId = parentId;
    }

    public void setSpeakers(SpeakerBean[] speakers) {
        mSpeakers = speakers;
    }

    public void setStart(String start) {
        mStart = start;
    }

    public void setTags(ArrayList<TagBean> tags) {
        mTags = tags;
    }

    public void setTrack(TrackBean track) {
        mTrack = track;
    }

    public void setUpdatedOn(String updatedOn) {
        mUpdatedOn = updatedOn;
    }
}
