/*
 * Collects telemetry for one function call. The constructor creates a session with an empty origin
 * and function call and records the start time, but only if telemetry is globally enabled. Callers
 * set the origin and function, add raw events through the PUSH_* helpers (which all go through
 * addEvent), record success, and then call report. report stamps the duration and posts the
 * session to the shared telemetry client. Every mutator and report check isTelemetryEnabled, which
 * also keeps them away from a session that was never created. reportEvent skips that flag and
 * converts the stored events into CSP reports instead.
 */
package com.zenrivio.csp.internal.base;

import android.content.Context;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.telemetry.CspTelemetryFunctionCall;
import com.zenrivio.csp.internal.base.telemetry.CspTelemetryOrigin;
import com.zenrivio.csp.internal.base.telemetry.CspTelemetryRawEvent;
import com.zenrivio.csp.internal.base.telemetry.CspTelemetryReport;
import com.zenrivio.csp.internal.base.telemetry.CspTelemetrySession;
import com.zenrivio.csp.internal.base.telemetry.ITelemetry;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CspTelemetrySessionWrap {

    /**
     * Stays null when telemetry was disabled at construction.
     */
    CspTelemetrySession currentSession;
    long sessionStartTime;
    private static final String TAG = "CspTelemetrySessionWrap";
    /**
     * The true default is always overwritten by the constructor.
     */
    private boolean isTelemetryEnabled = true;

    public CspTelemetrySessionWrap() {
        isTelemetryEnabled = McCSPClientImpl.isTelemetryEnabled();
        if ( true == isTelemetryEnabled) {
            currentSession = new CspTelemetrySession();
            CspTelemetryOrigin origin = new CspTelemetryOrigin();
            currentSession.setOrigin(origin);
            CspTelemetryFunctionCall functionCall = new CspTelemetryFunctionCall();
            currentSession.setFunctionCall(functionCall);
            sessionStartTime = DeviceUtils.getCurrentTime();
        }
    }

    /**
     * From here on, events, function data and report are all ignored for this object.
     */
    public void DISABLE_TELEMETRY_SESSION() {
        isTelemetryEnabled = false;
    }
    /**
     * Records the file name as a "binary" event whose is_success metadata is "1" or "0".
     */
    public void PUSH_BINARY(String file_name, boolean isSuccess) {
        HashMap<String,String> map = new HashMap<>();
        if (isSuccess) {
            map.put("is_success","1");
        } else {
            map.put("is_success","0");
        }
        PUSH_RAW("binary", file_name, map);
    }

    public void PUSH_ERROR(String error, HashMap<String,String> md) {
        PUSH_RAW("error", error, md);
    }

    /**
     * The id is stored under "error_id"; the log and warning ID helpers use the same key.
     */
    public void PUSH_ERROR_ID(String id, String error) {
        HashMap<String,String> md = new HashMap<>();
        md.put("error_id",id);
        PUSH_RAW("error",error,md);
    }
    public void PUSH_LOG(String error, HashMap<String,String> md) {
        PUSH_RAW("log", error, md);
    }

    public void PUSH_LOG_ID(String id, String error) {
        HashMap<String,String> md = new HashMap<>();
        md.put("error_id",id);
        PUSH_RAW("log",error,md);
    }

    /**
     * Named events carry an empty metadata map.
     */
    public void PUSH_NAMED(String inputEventName) {
        HashMap<String,String> md = new HashMap<>();
        PUSH_RAW("named", inputEventName, md);
    }

    public void PUSH_RAW(String inputEventType,
                            String inputEventName,
                            HashMap<String,String> md) {
        addEvent(inputEventType,
                inputEventName,
                md);
    }

    public void PUSH_WARNING_ID(String id, String warning) {
        HashMap<String,String> md = new HashMap<>();
        md.put("error_id",id);
        PUSH_RAW("warning",warning,md);
    }

    public void addEvent(String inputEventType,
                         String inputEventName,
                         HashMap<String,String> inputMapEvent) {
        if (isTelemetryEnabled) {
            // An event with a null or empty type or name is dropped without notice.
            if (inputEventType == null || inputEventType.isEmpty()) {
                return;
            }
            if (inputEventName == null || inputEventName.isEmpty()) {
                return;
            }
            CspTelemetryRawEvent event = getCspTelemetryRawEvent();
            event.setType(inputEventType);
            event.setName(inputEventName);
            // The timestamp is DeviceUtils.getCurrentTime written as a decimal string.
            event.setTimestamp(String.valueOf(DeviceUtils.getCurrentTime()));
            Tracer.i(TAG, "TELEMETRY Event: Location: " + currentSession.getOrigin().getLocation() + " type:" + inputEventType
                    + " name:" + inputEventName + " component:" + currentSession.getOrigin().getComponent() + " module:"
                    + currentSession.getOrigin().getModule());
            // Null metadata is allowed; otherwise each entry is copied onto the event through
            // setMapData.
            if (inputMapEvent != null) {
                for (Map.Entry<String, String> entry : inputMapEvent.entrySet()) {
                    event.setMapData(entry.getKey(), entry.getValue());
                }
            }
            currentSession.setEventinList(event);
        }
    }

    public CspTelemetryRawEvent getCspTelemetryRawEvent() {
        return new CspTelemetryRawEvent();
    }
    public CspTelemetryReport getCspTelemetryReport(Context context) {
        return new CspTelemetryReport(context);
    }

    public void report() {
        if (isTelemetryEnabled) {
            // The duration is stamped only when a function name was set. For example, a start of
            // 1000 and an end of 1250 give a timeTaken of 250. The timestamp comes from a second
            // getCurrentTime call.
            CspTelemetryFunctionCall functionCall = currentSession.getFunctionCall();
            if (functionCall != null) {
                if (functionCall.getFunctionName() != null && !functionCall.getFunctionName().isEmpty()) {
                    long endTime = DeviceUtils.getCurrentTime();
                    long timeTaken = endTime - sessionStartTime;
                    functionCall.setTimeTakenms(timeTaken);
                    functionCall.setTimestamp(String.valueOf(DeviceUtils.getCurrentTime()));
                }
            }
            // Posting is skipped when there is no function call, or when there are no events and
            // no function name. A session with a name but no events is still posted.
            if ((functionCall == null)
                    || ((currentSession.getEvents() == null || currentSession.getEvents().isEmpty())
                    && (functionCall.getFunctionName() == null || functionCall.getFunctionName().isEmpty()))) {
                return;
            }

            // If no client exists, the session is dropped.
            ITelemetry client = McCSPClientImpl.getCspTelemetryClient();
            if (client != null) {
                client.post(currentSession);
            }
        }
    }

    /**
     * A null session or event list produces nothing. Otherwise a fresh CspTelemetryReport converts
     * each event with the session origin.
     */
    public void reportEvent(Context context) {
        ArrayList<CspTelemetryRawEvent> events = currentSession == null ? null : currentSession.getEvents();
        if (events != null) {
            for (CspTelemetryRawEvent event : events) {
                CspTelemetryReport report = getCspTelemetryReport(context);
                report.ConvertToCSPReport(currentSession.getOrigin(), event);
            }
        }
    }

    /**
     * The function name set here is required before report stamps a duration and before
     * updateFunctionCall records success.
     */
    public void setFunction(String inputFnName, long inputFnSize) {
        if (isTelemetryEnabled) {
            currentSession.getFunctionCall().setFunctionName(inputFnName);
            currentSession.getFunctionCall().setInputSize(inputFnSize);
        }
    }
    public void setOrigin(String inputAppId, String inputAppModule,
                          String inputAppComponent, String inputAppLocation) {
        if (isTelemetryEnabled) {
            currentSession.getOrigin().setAppid(inputAppId);
            currentSession.getOrigin().setModule(inputAppModule);
            currentSession.getOrigin().setComponent(inputAppComponent);
            currentSession.getOrigin().setLocation(inputAppLocation);
        }
    }

    public void updateEvent(String inputEventType,
                            String inputEventName,
                            HashMap<String,String> inputMapEvent) {
        if (isTelemetryEnabled) {
            if (inputEventType == null || inputEventType.isEmpty()) {
                return;
            }
            if (inputEventName == null || inputEventName.isEmpty()) {
                return;
            }
            // Unlike addEvent, null metadata aborts the update.
            if (inputMapEvent == null) {
                return;
            }
            ArrayList<CspTelemetryRawEvent> events = currentSession.getEvents();
            if (events != null) {
                for (CspTelemetryRawEvent event : events) {
                    if (event != null) {
                        // The match ignores case for both name and type, and every matching event
                        // is updated, not just the first.
                        if (inputEventName.equalsIgnoreCase(event.getName())
                                && inputEventType.equalsIgnoreCase(event.getType())) {
                            for (String key : inputMapEvent.keySet()) {
                                event.setMapData(key, inputMapEvent.get(key));
                            }
                        }

                        currentSession.setEventinList(event);
                    }
                }
            }
        }
    }

    /**
     * Success is recorded only if setFunction gave a non-empty name first.
     */
    public void updateFunctionCall(boolean isSuccess) {
        if (isTelemetryEnabled) {
            if ((currentSession.getFunctionCall().getFunctionName() != null)
                    && (!currentSession.getFunctionCall().getFunctionName().isEmpty())) {
                currentSession.getFunctionCall().setSuccess(isSuccess);
            }
        }
    }
}
