package com.zenrivio.csp.internal.base.analytics.pipes.transforms;

import android.content.Context;

import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.EventFormat;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsPipe;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.CoreUtils;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import java.util.ArrayList;

public class RawTransform implements IAnalyticsPipe {

    private static final String TAG = "RawTransform";

    EventPolicy eventPolicy;

    Context context;

    String clientId;

    @Override
    public void applyTransform(AnalyticsEvent eventToBeUpload) {
        if (eventPolicy == null || eventToBeUpload == null) {
            return;
        }

        ArrayList<String> dataList = new ArrayList<String>();

        StringBuilder fieldNamesString = new StringBuilder(); //fieldname with comma separated

        boolean isRawValueEmpty = true;

        //create common headers
        eventToBeUpload.setEventHeader("hw_id", DeviceUtils.getHardwareId(context), true);
        eventToBeUpload.setEventHeader("sw_id", DeviceUtils.getSoftwareId(context), true);
        eventToBeUpload.setEventHeader("clientid", clientId, true);

        ArrayList<String> rawColumnList = eventPolicy.getRawColumnsList();

        if (rawColumnList == null) {
            return;
        }

        for (String key : rawColumnList) {
            fieldNamesString.append(key);

            fieldNamesString.append(",");

            String value = null;

            key = key.toLowerCase();

            if (key.startsWith("d.")) {
                key = key.substring(2);

                value = StringUtils.mapContains(eventToBeUpload.getEventData(), key);
            } else if (key.startsWith("s.")) {
                value = String.format("#%s#", key.substring(2));
            } else {
                value = StringUtils.mapContains(eventToBeUpload.getEventHeaders(), key);
            }

            if (value != null && !value.isEmpty()) {
                isRawValueEmpty = false;
            }

            if (value == null) {
                value = "";
            }

            dataList.add(value);
        }

        String fieldNames = fieldNamesString.toString();

        if (isRawValueEmpty) {
            return;
        }

        eventToBeUpload.setRawData("");

        for (String eventValue : dataList) {
            // replace line breaks, escaped "\n" and the field separator with spaces
            StringBuilder cleanedString = new StringBuilder();

            char temnp = '\0';

            for (char x : eventValue.toCharArray()) {
                char t = x;

                if (t == '\n' || t == '\u0001') {
                    t = ' ';
                }

                if (temnp == '\\' && t == 'n') {
                    t = ' ';
                }

                cleanedString.append(t);

                temnp = x;
            }

            eventToBeUpload.setRawData(eventToBeUpload.getRawData() + cleanedString.toString());
            eventToBeUpload.setRawData(eventToBeUpload.getRawData() + '\u0001');
        }

        eventToBeUpload.setEventHeader("fieldnames", fieldNames, true);

        eventToBeUpload.setEventHeader("storage_code", eventToBeUpload.getEventType(), true);

        eventToBeUpload.setEventHeader("rawversion", "csp_" + CoreUtils.getVersionName(), true);

        //clear json data
        eventToBeUpload.getEventData().clear();

        //mark the event as raw
        eventToBeUpload.setEventFormat(EventFormat.raw);
    }

    @Override
    public boolean canTransForm(AnalyticsEvent eventToBeUpload) {
        if ((eventPolicy == null)
                || (eventToBeUpload == null)
                || (eventToBeUpload.getEventFormat() != EventFormat.json)
                || (!eventPolicy.isRawSupportEnabled())
                || (!eventPolicy.isJsonToRawEnabled())
                || (eventPolicy.getRawColumnsList() == null)
                || (eventPolicy.getRawColumnsList().isEmpty())) {
            return false;
        }

        //populate clientid
        clientId = McCSPClientImpl.getInstance(context).getCachedDeviceId();

        if (!StringUtils.isValidString(clientId)) {
            Tracer.e(TAG, String.format("Transform not applied event for appid:%s eventtype:%s module:%s reason:clientid empty",
                    eventToBeUpload.getApplicationId(),
                    eventToBeUpload.getEventType(),
                    eventToBeUpload.getComponent()));
            return false;
        }

        return true;
    }

    @Override
    public AnalyticsPipe getType() {
        return AnalyticsPipe.RAW_TRANSFORM;
    }

    @Override
    public void setEventPolicy(EventPolicy policy) {
        this.eventPolicy = policy;
    }

    @Override
    public boolean shouldBlock(AnalyticsEvent eventToBeUpload) {
        return false;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }
}
