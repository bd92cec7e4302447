/*
 * Holds only the start and finish strings of a conference, read by Gson from the "start" and
 * "finish" keys. Both stay unparsed and are null when absent.
 */
package com.galvotor.api.bean;

import com.google.gson.annotations.SerializedName;

public class ConferenceDateBean {

    @SerializedName("finish")
    private String mFinish;

    @SerializedName("start")
    private String mStart;

    public String getFinish() {
        return mFinish;
    }

    public String getStart() {
        return mStart;
    }

    public void setFinish(String finish) {
        mFinish = finish;
    }

    public void setStart(String start) {
        mStart = start;
    }

}
