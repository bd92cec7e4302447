/*
 * Maps one menu entry from JSON: an action type, a path, and both a translation key and a ready
 * label, all kept as raw strings with plain accessors.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class MenuItemBean {

    @SerializedName("action_type")
    private String mActionType;

    @SerializedName("i18n_key")
    private String mI18nKey;

    /**
     * Bound to the "i18n_label" key although it is exposed as getLabel/setLabel. Renaming the
     * field keeps the binding; changing the annotation breaks it.
     */
    @SerializedName("i18n_label")
    private String mLabel;

    @SerializedName("path")
    private String mPath;

    public String getActionType() {
        return mActionType;
    }

    public String getI18nKey() {
        return mI18nKey;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getPath() {
        return mPath;
    }

    public void setActionType(String mActionType) {
        this.mActionType = mActionType;
    }

    public void setI18nKey(String mI18nKey) {
        this.mI18nKey = mI18nKey;
    }

    public void setLabel(String mLabel) {
        this.mLabel = mLabel;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }
}
