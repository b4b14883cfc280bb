/*
 * Tracks the upload schedule for one app id and event type: the last upload time and the upload
 * frequency, added to that time to find the next due time. isExpired reports when the current time
 * has passed that point. The comparator puts two expired entries in order of smaller frequency
 * first and otherwise orders by next due time.
 */
package com.zenrivio.csp.internal.base.analytics;

import com.zenrivio.csp.internal.base.utils.DeviceUtils;

import java.util.Comparator;

public class AppUploadInfo {
    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public long getLastUploadTime() {
        return lastUploadTime;
    }

    public void setLastUploadTime(long lastUploadTime) {
        this.lastUploadTime = lastUploadTime;
    }

    public int getUploadFrequency() {
        return uploadFrequency;
    }

    public void setUploadFrequency(int uploadFrequency) {
        this.uploadFrequency = uploadFrequency;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    String appid;
    String eventType;
    long lastUploadTime = 0;
    int uploadFrequency = 0;


    /**
     * Strict comparison: with lastUploadTime 1000 and uploadFrequency 300, it is false at 1300 and
     * true at 1301.
     */
    public boolean isExpired(long currentTime) {
        if (currentTime > lastUploadTime + uploadFrequency) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the current time on every comparison. Example at time 120: lhs (0, 100) is expired and
     * rhs (50, 100) is not, so due times 100 and 150 give -50 and lhs sorts first.
     */
    public static Comparator<AppUploadInfo> appUploadInfoComparator = new Comparator<AppUploadInfo>() {
        @Override
        public int compare(AppUploadInfo lhs, AppUploadInfo rhs) {
            long currentTime = DeviceUtils.getCurrentTime();
            if(lhs.isExpired(currentTime) && rhs.isExpired(currentTime)){
                return (lhs.getUploadFrequency() - rhs.getUploadFrequency());
            }else{
                return (int)((lhs.getLastUploadTime() + lhs.getUploadFrequency())
                        - (rhs.getLastUploadTime() + rhs.getUploadFrequency()));
            }
        }
    };

}
