/*
 * Wraps one org.json JSONObject that callers set with loadJSON (from an object, from object text,
 * or from the first element of array text) or with loadJSONArray, and then query by key. The int,
 * long, double and boolean-flag extractors all read the value through the four-argument
 * extractStringFromJSON and parse that text, so they share its case-insensitive key matching and
 * its mandatory check. The map extractors copy either the whole loaded object or one nested object
 * into HashMaps. Missing or malformed values mostly become defaults and are logged through Tracer.
 * CspGeneralException is thrown for mandatory values that are missing or unparsable, and for text
 * that loadJSON cannot parse. Every instance extractor reads the one jsonObject field, so a load
 * must come first.
 */
package com.zenrivio.csp.internal.base.serializer;

import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * Helper class for handling JSON objects
 */
public class CspJsonSerializer {
    private static final String TAG = CspJsonSerializer.class.getSimpleName();
    /**
     * The object every extractor reads; it stays null until loadJSON, loadJSONArray or
     * setJsonObject assigns it.
     */
    JSONObject jsonObject = null;

    public HashMap<String, String> extractHashmapFromJSON(String key, boolean bMandatory)
            throws CspGeneralException {
        // Delegates with bLowerCaseKey false, so keys are kept exactly as they appear in the
        // nested object.
        return extractHashmapFromJSON(key, bMandatory, false);
    }

    public boolean extractIntOrBooleanFlagFromJSON(String strKey, boolean bMandatory,
                                                   boolean ignoreCase)
            throws CspGeneralException {

        // A missing optional key yields an empty string, which fails parseInt and then parses as
        // false.
        String strOob = extractStringFromJSON(strKey, bMandatory, false, ignoreCase);
        boolean bOob;
        try {
            // Numeric text wins: "5" gives true, while "0" and "-3" give false. Only text that
            // fails parseInt reaches the boolean branch, where "true" in any case gives true and
            // anything else, such as "yes", gives false.
            int i = Integer.parseInt(strOob);
            bOob = i > 0;
        } catch (NumberFormatException ne) {
            bOob = Boolean.parseBoolean(strOob);
        } catch (Exception e) {
            throw new CspGeneralException(e.getMessage(), e.getMessage());
        }
        return bOob;
    }

    /**
     * Returns the value for key as text, with numbers, booleans and nested JSON in their string
     * form, or an empty string when the key is absent. With bMandatory an empty result throws
     * CspGeneralException carrying the key and the whole JSON.
     */
    public String extractStringFromJSON(String key, boolean bMandatory, boolean bIgnoreEmpty,
                                        boolean ignoreCase) throws CspGeneralException {
        String returnString = "";
        try {
            // Case-insensitive lookup swaps in the first stored key that matches, so for {"Id":7}
            // a request for "ID" reads "Id". With no match the original key is kept and the lookup
            // simply misses.
            if (ignoreCase) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String element = keys.next();
                    if (element.compareToIgnoreCase(key) == 0) {
                        key = element;
                        break;
                    }
                }
            }

            // opt returns null for a missing key rather than throwing, which keeps returnString at
            // its empty default.
            Object obj = jsonObject.opt(key);
            if (obj != null) {
                returnString = obj.toString();
            }
        } catch (Exception e) {
            Tracer.i(TAG, "Exception in extractStringFromJSON " + e.getMessage());
        }

        // Empty text counts as missing, so a present key holding "" also fails a mandatory read.
        if (bMandatory && (returnString == null || returnString.isEmpty())) {
            throw new CspGeneralException("Mandatory value extraction failed",
                    String.format("Value extraction for key %s in %s JSON failed", key,
                            jsonObject.toString()));
        }

        return returnString;
    }

    /**
     * Returns null for null or empty input instead of a JSON object; any other text must be a
     * valid object or JSONException reaches the caller.
     */
    public JSONObject getNewJsonObject(String jsonString) throws JSONException {

        if (jsonString == null) {
            return null;
        }

        if (jsonString.isEmpty()) {
            return null;
        }

        return new JSONObject(jsonString);
    }

    /**
     * Stores the reference as given, so later changes to the passed object are seen by the
     * extractors.
     */
    public void loadJSON(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /***
     * Load JSON and convert the Hashmap
     *
     * @param key key
     * @param bMandatory bMandatory
     * @param bLowerCaseKey bLowerCaseKey
     *
     * @return returns Hashmap<String,String>
     *
     * @throws CspGeneralException
     */
    public HashMap<String, String> extractHashmapFromJSON(String key, boolean bMandatory,
                                                          boolean bLowerCaseKey)
            throws CspGeneralException {
        JSONObject subJsonObj = null;
        HashMap<String, String> hashMap = new HashMap<>();

        try {
            // Prefers a real nested object. If the value is missing or not an object, it falls
            // back to reading the value as text and parsing that, so a string holding object JSON
            // still yields a map.
            subJsonObj = extractJsonObject(key, false, false);

            if (subJsonObj == null) {
                final String strVal = extractStringFromJSON(key, false, false, false);
                // For a missing key the text is empty and this constructor throws, which the catch
                // below turns into an empty map.
                subJsonObj = new JSONObject(strVal);
            }

            if (null != subJsonObj) {
                Iterator<String> keys = subJsonObj.keys();
                while (keys.hasNext()) {
                    String keyEnt = keys.next();
                    // Every value is stringified and trimmed, so 1 becomes "1" and a nested object
                    // becomes its JSON text.
                    String valEnt = String.valueOf(subJsonObj.get(keyEnt)).trim();
                    // Lowercased keys are also trimmed. Keys that collide after lowercasing, such
                    // as "Id" and "ID", keep whichever value the iteration reaches last.
                    if (bLowerCaseKey && null != keyEnt) {
                        keyEnt = keyEnt.toLowerCase().trim();
                    }

                    hashMap.put(keyEnt, valEnt);
                }
            }
        } catch (Exception e) {
            Tracer.i(TAG, "Exception in extractHashmapFromJSON " + e.getMessage());
        }

        // An empty map, whether from a missing key, a parse failure or an empty nested object,
        // fails a mandatory extraction.
        if (bMandatory && hashMap.size() == 0) {
            throw new CspGeneralException("Mandatory value extraction failed",
                    String.format("Value extraction for key %s in %s JSON failed", key,
                            jsonObject.toString()));
        }
        return hashMap;
    }

    /**
     * Load JSON from a string and if isArray is true then consider the string to be array
     * and extract index 0 of that JSON and load that as current JSON.
     *
     * @param jsonStr jsonStr
     * @param isArray isArray
     *
     * @throws CspGeneralException
     */
    public void loadJSON(String jsonStr, boolean isArray) throws CspGeneralException {
        // Any parse failure, including an empty array or a first element that is not an object, is
        // rethrown as CspGeneralException. The field is assigned only on success, so the
        // previously loaded object stays in place.
        try {
            if (isArray) {
                final JSONArray array = new JSONArray(jsonStr);
                jsonObject = array.getJSONObject(0);
            } else {
                jsonObject = new JSONObject(jsonStr);
            }
        } catch (Exception e) {
            throw new CspGeneralException(e.getMessage(), e.getMessage());
        }
    }

    /**
     * Creates an empty object unrelated to the loaded one.
     */
    public JSONObject getNewJsonObject() {
        return new JSONObject();
    }

    public boolean extractIntOrBooleanFlagFromJSON(String strKey, boolean bMandatory,
                                                   boolean bIgnoreEmpty, boolean shouldNull)
            throws CspGeneralException {

        // Keys are matched case-sensitively in this overload.
        String strOob = extractStringFromJSON(strKey, bMandatory, bIgnoreEmpty, false);

        // Text rejected by StringUtils.isValidString returns the caller's shouldNull default.
        // Otherwise the same number-then-boolean rule applies, so "2" gives true and "false" gives
        // false.
        if (!StringUtils.isValidString(strOob)) {
            return shouldNull;
        }

        boolean bOob;
        try {
            int i = Integer.parseInt(strOob);
            bOob = i > 0;
        } catch (NumberFormatException ne) {
            bOob = Boolean.parseBoolean(strOob);
        } catch (Exception e) {
            throw new CspGeneralException(e.getMessage(), e.getMessage());
        }
        return bOob;
    }

    /**
     * Returns null, not an empty string, when the key is absent, and never throws for a missing
     * value. Lookup failures, including an unloaded object, are only logged.
     */
    public String extractStringFromJSON(String key) throws CspGeneralException {
        String returnString = null;

        try {
            Object obj = jsonObject.opt(key);
            if (obj != null) {
                returnString = obj.toString();
            }
        } catch (Exception e) {
            Tracer.i(TAG, "Exception in extractStringFromJSON " + e.getMessage());
        }

        return returnString;
    }

    public HashMap<String, String> extractHashmapFromJSON() throws CspGeneralException {
        return extractHashmapFromJSON(false);
    }

    public HashMap<String, String> extractHashmapFromJSON(boolean bLowerCaseKey)
            throws CspGeneralException {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        // Copies only the top level of the loaded object.
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String value = null;

            // An entry whose getString call throws is skipped rather than failing the whole copy.
            try {
                value = jsonObject.getString(key);
            } catch (Exception e) {
            }

            if (value != null) {
                // Keys are lowercased but not trimmed, unlike the keyed overload; colliding keys
                // keep the last value iterated.
                if (bLowerCaseKey && null != key) {
                    key = key.toLowerCase();
                }
                hashMap.put(key, value);
            }
        }

        return hashMap;
    }

    /**
     * Static helper independent of the loaded object. Returns null when the text is not a JSON
     * array, and an empty list for "[]".
     */
    public static ArrayList<String> deserializeToArrayList(String jsonArray) {

        ArrayList<String> list = null;
        try {
            JSONArray array = new JSONArray(jsonArray);
            list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (Exception e) {
            Tracer.e(TAG, "Exception in deserializeToArrayList" + e.getMessage());
        }
        return list;
    }

    @SuppressWarnings("unused")
    private void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Copies every top-level entry through getString with keys in their original case; each entry
     * that throws is logged and skipped.
     */
    public HashMap<String, String> extractAllKeyValuesFromJson() {
        HashMap<String, String> returnMap = new HashMap<String, String>();
        Iterator<String> iterator = jsonObject.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            try {
                String value = jsonObject.getString(key);
                returnMap.put(key, value);
            } catch (JSONException e) {
                Tracer.e(TAG, "Exception in extractAllKeyValuesFromJson " + e.getMessage());
            }
        }

        return returnMap;
    }

    public double extractDoubleFromJSON(String key, boolean bMandatory, boolean ignoreCase)
            throws CspGeneralException {

        double returnValue = 0;
        try {
            // Missing optional keys and unparsable optional text both yield 0: "abc" gives 0.0,
            // while "3.5" gives 3.5.
            returnValue = Double.valueOf(extractStringFromJSON(key, bMandatory, false, ignoreCase));
        } catch (NumberFormatException ne) {
            if (bMandatory) {
                throw new CspGeneralException(ne.getMessage(), ne.getMessage());
            }
        } catch (Exception e) {
            // Also catches the CspGeneralException thrown for a missing mandatory value and
            // rewraps it with its message.
            throw new CspGeneralException(e.getMessage(), e.getMessage());
        }
        return returnValue;
    }

    /**
     * Same result shape as extractHashmapFromJSON(true), but it reads through getJsonObject.
     */
    public HashMap<String, String> extractHashmapFromJSONInLowerCase() throws CspGeneralException {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        Iterator<String> keys = getJsonObject().keys();

        while (keys.hasNext()) {
            String originalKey = keys.next();
            // Only the map key is lowercased; the original key is still needed to fetch the value.
            String key = originalKey.toLowerCase();
            String value = null;

            try {
                value = getJsonObject().getString(originalKey);
            } catch (Exception e) {
            }

            if (value != null) {
                hashMap.put(key, value);
            }
        }

        return hashMap;
    }

    public HashMap<String, Long> extractHashmapLongValueFromJSON(String key, boolean bMandatory)
            throws CspGeneralException {
        JSONObject subJsonObj = null;
        HashMap<String, Long> hashMap = new HashMap<String, Long>();

        try {
            // Goes through the value's text form, so both a nested object and a string holding
            // object JSON can be parsed.
            final String strVal = extractStringFromJSON(key, false, false, false);
            subJsonObj = new JSONObject(strVal);

            if (subJsonObj != null) {
                Iterator<String> keys = subJsonObj.keys();
                while (keys.hasNext()) {
                    String keyEnt = keys.next();
                    // Each value must parse as a long after trimming. The first value that does
                    // not, such as "1.5" or "x", ends the loop and keeps only the entries added
                    // before it.
                    Long valEnt = Long.valueOf(String.valueOf(subJsonObj.get(keyEnt)).trim());
                    hashMap.put(keyEnt, valEnt);
                }
            }
        } catch (Exception e) {
            Tracer.i(TAG, "Exception in extractHashmapFromJSON " + e.getMessage());
        }

        // An empty result, including one from a missing key, fails a mandatory extraction.
        if (bMandatory && hashMap.size() == 0) {
            throw new CspGeneralException("Mandatory value extraction failed",
                    String.format("Value extraction for key %s in %s JSON failed", key,
                            jsonObject.toString()));
        }

        return hashMap;
    }

    public int extractIntFromJSON(String key, boolean bMandatory, boolean ignoreCase)
            throws CspGeneralException {
        int returnInt = 0;

        try {
            // Same defaulting as extractDoubleFromJSON: "42" gives 42, while "4.2" or a missing
            // optional key gives 0.
            returnInt = Integer.valueOf(extractStringFromJSON(key, bMandatory, false, ignoreCase));
        } catch (NumberFormatException ne) {
            if (bMandatory) {
                throw new CspGeneralException(ne.getMessage(), ne.getMessage());
            }
        } catch (Exception e) {
            throw new CspGeneralException(e.getMessage(), e.getMessage());
        }

        return returnInt;
    }

    /**
     * Returns the nested object under key, or null when it is absent or holds another type.
     * ignoreCase uses the same first-match key substitution as extractStringFromJSON.
     */
    public JSONObject extractJsonObject(String key, boolean bMandatory, boolean ignoreCase)
            throws CspGeneralException {

        if (ignoreCase) {
            try {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String element = keys.next();
                    if (element.compareToIgnoreCase(key) == 0) {
                        key = element;
                        break;
                    }
                }
            } catch (Exception e) {
                Tracer.i(TAG, "Exception in extractJsonObject " + e.getMessage());
            }
        }

        // optJSONObject yields null for non-object values, so a string holding object JSON is not
        // parsed here.
        JSONObject retObject = jsonObject.optJSONObject(key);

        if (retObject == null && bMandatory) {
            throw new CspGeneralException("Mandatory value extraction failed",
                    String.format("Value extraction for key %s in %s JSON failed", key,
                            jsonObject.toString()));
        }

        return retObject;
    }

    /**
     * Array counterpart of extractJsonObject, with the same key matching and mandatory rule.
     */
    public JSONArray extractJsonArray(String key, boolean bMandatory, boolean ignoreCase)
            throws CspGeneralException {

        if (ignoreCase) {
            try {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String element = keys.next();
                    if (element.compareToIgnoreCase(key) == 0) {
                        key = element;
                        break;
                    }
                }
            } catch (Exception e) {
                Tracer.i(TAG, "Exception in extractJsonObject " + e.getMessage());
            }
        }

        JSONArray retObject = jsonObject.optJSONArray(key);

        if (retObject == null && bMandatory) {
            throw new CspGeneralException("Mandatory value extraction failed",
                    String.format("Value extraction for key %s in %s JSON failed", key,
                            jsonObject.toString()));
        }

        return retObject;
    }

    public long extractLongFromJSON(String key, boolean bMandatory, boolean ignoreCase)
            throws CspGeneralException {
        long returnLong = 0;

        try {
            // Same defaults as extractIntFromJSON, but values beyond the int range, such as
            // 3000000000, parse successfully here.
            returnLong = Long.valueOf(extractStringFromJSON(key, bMandatory, false, ignoreCase));
        } catch (NumberFormatException ne) {
            if (bMandatory) {
                throw new CspGeneralException(ne.getMessage(), ne.getMessage());
            }
        } catch (Exception e) {
            throw new CspGeneralException(e.getMessage(), e.getMessage());
        }

        return returnLong;
    }

    /**
     * Unlike the getString-based copies, this uses get().toString(), so nested objects and arrays
     * are kept as their JSON text.
     */
    public HashMap<String, String> extractSubJsonHashmapFromJson() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            String value = null;

            try {
                value = jsonObject.get(key).toString();
            } catch (Exception e) {
            }

            if (value != null) {
                hashMap.put(key, value);
            }
        }

        return hashMap;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    /**
     * Parse a JSON array string, collect every element as a string and load element 0
     * of the array as the current JSON.
     *
     * @param jsonStr jsonStr
     *
     * @return list of the array elements, or null if the array is empty or invalid
     */
    public ArrayList<String> loadJSONArray(String jsonStr) {
        ArrayList<String> servicesList = null;
        try {
            // Every element is converted to text, so objects become their JSON string; the list
            // stays null for an empty array.
            JSONArray array = new JSONArray(jsonStr);
            if (array.length() > 0) {
                servicesList = new ArrayList<String>();
                for (int i = 0; i < array.length(); i++) {
                    servicesList.add(array.get(i).toString());
                }
            }
            // The first element becomes the loaded object. For an empty array or a non-object
            // first element this throws, the loaded object is left unchanged, and the list built
            // above is still returned.
            jsonObject = array.getJSONObject(0);

        } catch (Exception e) {
            Tracer.e(TAG, "Exception in loadJSONArray" + e.getMessage());
        }

        return servicesList;
    }
}
