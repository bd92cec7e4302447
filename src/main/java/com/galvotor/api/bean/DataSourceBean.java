/*
 * Holds one data source as Gson reads it: name, path, type, tile and surface settings, a
 * visibility flag, a limit and a z index. The features stay as a JSON string rather than being
 * parsed into feature beans, so any caller that needs them parses that text itself.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Describes a DataSourceBean object within the Galvotor API.
 *
 */
public class DataSourceBean {

    @SerializedName("features_json")
    private String mFeaturesJson;

    @SerializedName("id")
    private Long mId;

    /**
     * Boxed Integer, so an absent "limit" stays null and can be told apart from a limit of zero.
     */
    @SerializedName("limit")
    private Integer mLimit;

    @SerializedName("name")
    private String mName;

    @SerializedName("path")
    private String mPath;

    /**
     * Tile size is read as text, not a number, so convert it before using it in arithmetic.
     */
    @SerializedName("tile_size")
    private String mTileSize;

    @SerializedName("type")
    private String mType;

    @SerializedName("vector_surface")
    private String mVectorSurface;

    /**
     * Primitive boolean, so a source whose JSON omits "visible" reads as false.
     */
    @SerializedName("visible")
    private boolean mVisible;

    /**
     * Boxed Long that is null when "z_index" is missing, so sorting sources by it needs a rule for
     * null.
     */
    @SerializedName("z_index")
    private Long mZIndex;

    public String getFeaturesJson() {
        return mFeaturesJson;
    }

    public Long getId() {
        return mId;
    }

    public Integer getLimit() {
        return mLimit;
    }

    public String getName() {
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public String getTileSize() {
        return mTileSize;
    }

    public String getType() {
        return mType;
    }

    public String getVectorSurface() {
        return mVectorSurface;
    }

    public boolean getVisible() {
        return mVisible;
    }

    public Long getZIndex() {
        return mZIndex;
    }

    public void setFeaturesJson(String featuresJson) {
        mFeaturesJson = featuresJson;
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setLimit(Integer limit) {
        mLimit = limit;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setTileSize(String tileSize) {
        mTileSize = tileSize;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setVectorSurface(String vectorSurface) {
        mVectorSurface = vectorSurface;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setZIndex(Long zIndex) {
        mZIndex = zIndex;
    }
}
