/*
 * Describes one filter rule: an id, a map from event header keys to regular expressions, a map
 * from event data keys to regular expressions, and an isand flag. load reads the JSON keys "id",
 * "header", "data" and "isand", and toJSON writes the same keys back, so the two round-trip.
 * isRuleValid checks that at least one map has entries and that neither map holds entries
 * StringUtils rejects.
 */
package com.zenrivio.csp.internal.base.analytics;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.serializer.CspJsonSerializer;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegexRule {
    private static final String TAG = RegexRule.class.getSimpleName();

    String ruleId;

    //Maps of event header and event data keys to regular expressions
    HashMap<String, String> headerRegEx;
    HashMap<String, String> dataRegEx;
    /**
     * Defaults to false; load sets it from "isand", which may be stored as an int or a boolean.
     */
    boolean isAnd;

    public RegexRule() {
        headerRegEx = new HashMap<>();
        dataRegEx = new HashMap<>();
        isAnd = false;
    }

    public HashMap<String, String> getDataRegEx() {
        return dataRegEx;
    }

    public HashMap<String, String> getHeaderRegEx() {
        return headerRegEx;
    }

    public String getRuleId() {
        return ruleId;
    }

    public boolean isAnd() {
        return isAnd;
    }

    /**
     * A rule also fails when either map contains an entry that
     * StringUtils.mapContainsInvalidEntries rejects.
     */
    public boolean isRuleValid() {
        //Either header or data regexes may be empty, but not both
        if (((headerRegEx == null) || headerRegEx.isEmpty()) &&
                ((dataRegEx == null) || dataRegEx.isEmpty())) {
            return false;
        }

        return !(StringUtils.mapContainsInvalidEntries(headerRegEx) ||
                StringUtils.mapContainsInvalidEntries(dataRegEx));
    }

    /**
     * Fields are assigned one by one, so an exception partway leaves the earlier fields updated
     * and returns false.
     */
    public boolean load(final String json) {
        CspJsonSerializer serializer = new CspJsonSerializer();

        try {
            serializer.loadJSON(json, false);

            ruleId = serializer.extractStringFromJSON("id", true, false, false);
            headerRegEx = serializer.extractHashmapFromJSON("header", false);
            dataRegEx = serializer.extractHashmapFromJSON("data", false);
            isAnd = serializer.extractIntOrBooleanFlagFromJSON("isand", false, false);
            return true;
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in load :" + e.getMessage());
            return false;
        }
    }
    public void setAnd(boolean and) {
        isAnd = and;
    }

    public void setDataRegEx(HashMap<String, String> dataRegEx) {
        this.dataRegEx = dataRegEx;
    }

    public void setHeaderRegEx(HashMap<String, String> headerRegEx) {
        this.headerRegEx = headerRegEx;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    /**
     * Returns null when building the JSON throws a JSONException.
     */
    public String toJSON() {
        try {

            JSONObject root = new JSONObject();
            JSONObject headerJson = new JSONObject();
            for (String headerKey : headerRegEx.keySet())
                headerJson.put(headerKey, headerRegEx.get(headerKey));

            JSONObject dataJson = new JSONObject();
            for (String dataKey : dataRegEx.keySet())
                dataJson.put(dataKey, dataRegEx.get(dataKey));

            root.put("id", ruleId);
            root.put("header", headerJson);
            root.put("data", dataJson);
            root.put("isand", isAnd);

            return root.toString();
        } catch (JSONException e) {
            Tracer.e(TAG, "Exception in toJSON " + e.getMessage());
        }

        return null;
    }
}
