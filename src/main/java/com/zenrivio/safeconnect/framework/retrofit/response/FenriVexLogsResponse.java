package com.zenrivio.safeconnect.framework.retrofit.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FenriVexLogsResponse {
    @SerializedName("count")
    @Expose
    private Integer count;
    @SerializedName("date_start")
    @Expose
    private Long dateStart;
    @SerializedName("date_end")
    @Expose
    private Long dateEnd;
    @SerializedName("data")
    @Expose
    private ArrayList<FenriVexUrlData> data = null;

    /**
     * @return The count
     */
    public Integer getCount() {
        return count;
    }

    /**
     * @return The data
     */
    public ArrayList<FenriVexUrlData> getData() {
        return data;
    }

    /**
     * @return The dateEnd
     */
    public Long getDateEnd() {
        return dateEnd;
    }

    /**
     * @return The dateStart
     */
    public Long getDateStart() {
        return dateStart;
    }

    /**
     * @param count The count
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * @param data The data
     */
    public void setData(ArrayList<FenriVexUrlData> data) {
        this.data = data;
    }

    /**
     * @param dateEnd The date_end
     */
    public void setDateEnd(Long dateEnd) {
        this.dateEnd = dateEnd;
    }

    /**
     * @param dateStart The date_start
     */
    public void setDateStart(Long dateStart) {
        this.dateStart = dateStart;
    }
}
