/*
 * Builds a feedback body. The caller supplies the app name, email and an array of Feedback
 * messages, and the constructor fills the device id, OS release and app version from Android. Gson
 * writes the fields under short keys (id, aid, ov, av, fb, an, email), and each Feedback becomes
 * an object with keys m and r. appId is set to an empty string rather than left null, so it is
 * still written to the JSON.
 */
package com.zenrivio.safeconnect.framework.retrofit.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

import app.logging.LoggerFacade;

import app.network.DeviceUtils2;

public class FeedbackRequest extends BaseRequest {

    @SerializedName("id")
    String deviceId;

    @SerializedName("aid")
    String appId;

    @SerializedName("ov")
    String osVersion;

    @SerializedName("av")
    String appVersion;

    /**
     * This array is stored by reference and written as a JSON array under fb; if it is null,
     * default Gson settings leave the key out.
     */
    @SerializedName("fb")
    Feedback[] feedbacks;

    @SerializedName("an")
    String appName;

    @SerializedName("email")
    String email;


    /**
     * appName, email and feedbacks are assigned before the try, so they hold the caller's values
     * even if a later step fails.
     */
    public FeedbackRequest(Context context, String appName, String email, Feedback[] feedbacks) {
        this.appName = appName;
        this.email = email;
        this.feedbacks = feedbacks;
        // getDeviceId runs outside the try, so an exception from it propagates out of the
        // constructor instead of being logged.
        String id = DeviceUtils2.getDeviceId(context);
        try {
            deviceId = id;
            appId = "";
            osVersion = Build.VERSION.RELEASE;
            // getPackageInfo can throw PackageManager.NameNotFoundException. deviceId, appId and
            // osVersion are assigned before it, so after that failure they keep their values and
            // appVersion stays null.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            this.appName = appName;
            this.email = email;
        } catch (Exception e) {
            // The failure is only logged, and only when the FeedbackRequest tag is loggable at
            // DEBUG; the object is still returned.
            if (LoggerFacade.isLoggable("FeedbackRequest", Log.DEBUG)) {
                LoggerFacade.error("FeedbackRequest", "Exception :" + e);
            }
        }
    }

    @Override
    public String toString() {
        return "FeedbackRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", appId='" + appId + '\'' +
                ", osVersion='" + osVersion + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", feedbacks=" + Arrays.toString(feedbacks) +
                ", appName='" + appName + '\'' +
                ", email='" + email + '\'' +
                '}';
    }

    public static class Feedback {
        @SerializedName("m")
        String msg;

        @SerializedName("r")
        int responseType;

        /**
         * Every Feedback built here carries responseType 1, and this class offers no way to set
         * another value.
         */
        public Feedback(String msg) {
            this.msg = msg;
            this.responseType = 1;
        }

        @Override
        public String toString() {
            return "Feedback{" +
                    ", msg='" + msg + '\'' +
                    ", responseType=" + responseType +
                    '}';
        }
    }
}
