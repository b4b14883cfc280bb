/*
 * Models one element of the EULA info array: a key, plus a value that holds the legal version and
 * its list of URL entries. Gson fills each field from its capitalised JSON name.
 */
package com.zenrivio.safeconnect.framework.retrofit.response;

import com.google.gson.annotations.SerializedName;

public class EulaInfoResponse {
    @SerializedName("Key")
    private String key;
    @SerializedName("Value")
    private Value value;

    public String getKey() {
        return key;
    }

    public Value getValue() {
        return value;
    }

    public static class Value {
        @SerializedName("LegalVersion")
        private String legalVersion;
        /**
         * A JSON array of objects, each holding its URL under its own "Value" key; null when the
         * reply leaves it out.
         */
        @SerializedName("LegalUrl")
        private LegalUrl[] legalUrl;

        public String getLegalVersion() {
            return legalVersion;
        }

        public LegalUrl[] getLegalUrl() {
            return legalUrl;
        }

        public static class LegalUrl {
            @SerializedName("Value")
            private String value;

            public String getValue() {
                return value;
            }
        }
    }
}
