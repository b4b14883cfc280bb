package com.zenrivio.csp.internal.base.enrollment.basic;

import android.content.Context;

import com.zenrivio.csp.internal.base.CspComponent;

/**
 * The device's enrollment with the policy service: the client id it was given, kept in prefs.
 */
public class CspBasicEnrollClient extends CspComponent {

    private static final String PREFS = "csp_enrollment";
    private static final String KEY_DEVICE_ID = "device_id";
    private final Context mContext;

    public CspBasicEnrollClient(Context context) {
        mContext = context;
        name = "basicenroll";
        module = "core";
    }

    public CspBasicEnrollClient(Context context, String appId, boolean useCache) {
        this(context);
    }

    public CspBasicEnrollClient(Context context, String appId, boolean useCache, boolean forceEnroll) {
        this(context);
    }

    /**
     * @return the client id from the last enrollment, or null before the first
     */
    public String getDeviceId() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, null);
    }

    public void setDeviceId(String deviceId) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }
}
