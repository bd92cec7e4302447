/*
 * Holds one phone entry read by Gson, with separate cell, fax and work numbers. They are kept as
 * text, so any leading zeros or plus signs in the JSON strings survive. Each is null when its key
 * is absent.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class PhoneBean {

    @SerializedName("cell_number")
    private String mCellNumber;

    @SerializedName("fax_number")
    private String mFaxNumber;

    @SerializedName("work_number")
    private String mWorkNumber;

    public String getCellNumber() {
        return mCellNumber;
    }

    public String getFaxNumber() {
        return mFaxNumber;
    }

    public String getWorkNumber() {
        return mWorkNumber;
    }

    public void setCellNumber(String mCellNumber) {
        this.mCellNumber = mCellNumber;
    }

    public void setFaxNumber(String mFaxNumber) {
        this.mFaxNumber = mFaxNumber;
    }

    public void setWorkNumber(String mWorkNumber) {
        this.mWorkNumber = mWorkNumber;
    }
}
