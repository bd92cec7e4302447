/*
 * Holds one exhibitor or sponsor record as Gson reads it: addresses, booths, contacts, phones,
 * tags and web links, plus name, content text and update stamp. Two primitive flags, "exhibitor"
 * and "sponsor", mark which roles apply, and both read false when absent. Sponsorship comes as a
 * separate id and name pair. Arrays, lists and the map are stored and returned by reference, not
 * copied.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Describes an Exhibitor's object within Galvotor API.
 *
 */
public class ExhibitorBean {

    @SerializedName("addresses")
    private AddressBean[] mAddresses;

    @SerializedName("booths")
    private BoothBean[] mBooths;

    /**
     * Each contact carries only a user id, with no user details inline.
     */
    @SerializedName("contacts")
    private ExhibitorContactBean[] mContacts;

    @SerializedName("content")
    private String mContent;

    @SerializedName("exhibitor")
    private boolean mExhibitor;

    @SerializedName("icon_id")
    private Long mIconId;

    @SerializedName("id")
    private Long mId;

    @SerializedName("name")
    private String mName;

    /**
     * A missing "phones" key leaves null rather than an empty array, so loop over it only after a
     * null check.
     */
    @SerializedName("phones")
    private PhoneBean[] mPhones;

    @SerializedName("sponsor")
    private boolean mSponsor;

    /**
     * Boxed Long that is null when the key is absent. Nothing here ties it to the sponsor flag.
     */
    @SerializedName("sponsorship_id")
    private Long mSponsorshipId;

    @SerializedName("sponsorship_name")
    private String mSponsorshipName;

    /**
     * Declared as TagBean, so Gson builds base tag objects only, as in the event bean.
     */
    @SerializedName("tags")
    private ArrayList<TagBean> mTags;

    @SerializedName("updated_on")
    private String mUpdatedOn;

    /**
     * Gson turns the entries of the JSON object under "web_links" into string pairs in this map.
     * The map is null when that key is absent.
     */
    @SerializedName("web_links")
    private HashMap<String, String> mWebLinks;

    public AddressBean[] getAddresses() {
        return mAddresses;
    }

    public BoothBean[] getBooths() {
        return mBooths;
    }

    public ExhibitorContactBean[] getContacts() {
        return mContacts;
    }

    public String getContent() {
        return mContent;
    }

    public boolean getExhibitor() {
        return mExhibitor;
    }

    public Long getIconId() {
        return mIconId;
    }

    public Long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public PhoneBean[] getPhones() {
        return mPhones;
    }

    public boolean getSponsor() {
        return mSponsor;
    }

    public Long getSponsorshipId() {
        return mSponsorshipId;
    }

    public String getSponsorshipName() {
        return mSponsorshipName;
    }

    public ArrayList<TagBean> getTags() {
        return mTags;
    }

    public String getUpdatedOn() {
        return mUpdatedOn;
    }

    public HashMap<String, String> getWebLinks() {
        return mWebLinks;
    }

    public void setAddresses(AddressBean[] addresses) {
        mAddresses = addresses;
    }

    public void setBooths(BoothBean[] booths) {
        mBooths = booths;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public void setExhibitor(boolean exhibitor) {
        mExhibitor = exhibitor;
    }

    public void setContacts(ExhibitorContactBean[] contacts) {
        mContacts = contacts;
    }

    public void setIconId(Long iconId) {
        mIconId = iconId;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPhones(PhoneBean[] phones) {
        mPhones = phones;
    }

    public void setSponsor(boolean sponsor) {
        mSponsor = sponsor;
    }

    public void setSponsorshipId(Long sponsorshipId) {
        mSponsorshipId = sponsorshipId;
    }

    public void setSponsorshipName(String sponsorshipName) {
        mSponsorshipName = sponsorshipName;
    }

    public void setTags(ArrayList<TagBean> tags) {
        mTags = tags;
    }

    public void setUpdatedOn(String updatedOn) {
        mUpdatedOn = updatedOn;
    }

    public void setWebLinks(HashMap<String, String> webLinks) {
        mWebLinks = webLinks;
    }
}
