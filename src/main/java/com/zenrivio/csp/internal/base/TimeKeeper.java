/*
 * Throttles repeated method calls per app id and method name. addLastExecutionTimeData records the
 * last call's signature, time and parameters under the key "appId_methodName", and
 * guardMethodExecution returns true while a call with the same signature (case-insensitive) and
 * the same parameters falls inside the throttle window. Example: lastTime 1000 and throttleTime
 * 500 give true at 1400 (1500 > 1400) and false at 1500. The recorded times must use the same unit
 * as DeviceUtils.getCurrentTime.
 */
package com.zenrivio.csp.internal.base;

import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import java.util.HashMap;

import androidx.core.util.Pair;

public class TimeKeeper {

    private static final String TAG = TimeKeeper.class.getSimpleName();

    /**
     * Static, so all callers share one record per key; a later add for the same key replaces the
     * earlier one.
     */
    private static HashMap<String, Pair<String, Pair<Long, HashMap<String, String>>>> lastExecTimeForAppId = new HashMap<>();

    public TimeKeeper() {

    }

    public static void addLastExecutionTimeData(String appId, String methodName, String signature, long lastExecTime, HashMap<String, String> params) {

        // Calls with an invalid app id, method name or signature are not recorded.
        if(StringUtils.isValidString(appId) && StringUtils.isValidString(methodName) && StringUtils.isValidString(signature)){
            String key = appId + "_" + methodName;
            Pair<Long, HashMap<String, String>> lastTimeStampParams = Pair.create(lastExecTime, params);
            Pair<String, Pair<Long, HashMap<String, String>>> lastExecutionData = Pair.create(signature, lastTimeStampParams);
            lastExecTimeForAppId.put(key, lastExecutionData);
        }
    }

    /**
     * True means the call falls in the throttle window; an invalid argument or a missing record
     * gives false.
     */
    public static boolean guardMethodExecution(String appId, String methodName, String signature, HashMap<String, String> methodParams, long throttleTime) {

        if(StringUtils.isValidString(appId) && StringUtils.isValidString(methodName) && StringUtils.isValidString(signature)){
            String key = appId + "_" + methodName;

            if(lastExecTimeForAppId.containsKey(key)) {

                Pair<String, Pair<Long, HashMap<String, String>>> lastExecutionData = lastExecTimeForAppId.get(key);
                String lastSignature = lastExecutionData.first;
                Pair<Long, HashMap<String, String>> lastTimeStampParams = lastExecutionData.second;

                long lastTime = lastTimeStampParams.first;
                HashMap<String, String> lastParams = lastTimeStampParams.second;
                long currentTime = DeviceUtils.getCurrentTime();

                if (lastSignature.equalsIgnoreCase(signature))
                    if (StringUtils.areMapsSame(methodParams, lastParams)) {
                        // The comparison is strict, so at exactly lastTime + throttleTime the call
                        // is no longer blocked.
                        if ((lastTime + throttleTime) > currentTime) {
                            return true;
                        }
                    }
            }
        }

        return false;
    }

}
