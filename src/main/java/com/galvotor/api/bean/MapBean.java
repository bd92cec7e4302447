/*
 * Describes one map view read by Gson: where it is centred, its zoom, the world it sits in, the
 * item it belongs to and its list of data sources. Fields change only through Gson or the setters.
 * Nothing here checks the zoom against the world's limits.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MapBean {

    @SerializedName("center")
    private CenterBean mCenter;

    @SerializedName("data_sources")
    ArrayList<DataSourceBean> mDataSources;

    @SerializedName("display_value")
    private String mDisplayValue;

    @SerializedName("facet")
    private String mFacet;

    @SerializedName("id")
    private Long mId;

    @SerializedName("item")
    private ItemBean mItem;

    @SerializedName("world")
    private WorldBean mWorld;

    @SerializedName("zoom")
    private Long mZoom;

    public CenterBean getCenter() {
        return mCenter;
    }

    /**
     * Hands out the live list, not a copy.
     */
    public ArrayList<DataSourceBean> getDataSources() {
        return mDataSources;
    }

    public String getDisplayValue() {
        return mDisplayValue;
    }

    public String getFacet() {
        return mFacet;
    }

    public Long getId() {
        return mId;
    }

    public ItemBean getItem() {
        return mItem;
    }

    public WorldBean getWorld() {
        return mWorld;
    }

    public Long getZoom() {
        return mZoom;
    }

    public void setCenter(CenterBean mCenter) {
        this.mCenter = mCenter;
    }

    public void setDataSources(ArrayList<DataSourceBean> mDataSources) {
        this.mDataSources = mDataSources;
    }

    public void setDisplayValue(String mDisplayValue) {
        this.mDisplayValue = mDisplayValue;
    }

    public void setFacet(String mFacet) {
        this.mFacet = mFacet;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public void setItem(ItemBean mItem) {
        this.mItem = mItem;
    }

    public void setWorld(WorldBean mWorld) {
        this.mWorld = mWorld;
    }

    public void setZoom(Long mZoom) {
        this.mZoom = mZoom;
    }

}
