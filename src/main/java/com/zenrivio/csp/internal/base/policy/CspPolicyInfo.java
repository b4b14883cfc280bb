/*
 * Keeps the policy string exactly as received alongside its parsed JSON, so callers can compare
 * raw text and also read typed settings. The constructor throws JSONException when the string is
 * not a JSON object.
 */
package com.zenrivio.csp.internal.base.policy;

import org.json.JSONObject;

/**
 * One app's policy as the policy service sent it.
 */
public class CspPolicyInfo {

    private final String rawPolicy;
    private final Policy policy;

    public CspPolicyInfo(String rawPolicy) throws org.json.JSONException {
        this.rawPolicy = rawPolicy;
        this.policy = new Policy(new JSONObject(rawPolicy));
    }

    public String getRawPolicyAsString() {
        return rawPolicy;
    }

    public Policy getPolicy() {
        return policy;
    }

    public static class Policy {

        private final JSONObject json;

        Policy(JSONObject json) {
            this.json = json;
        }

        public CspPolicyConfigSerializer getGeneralSettings() {
            // Builds a new serializer on each call; a missing or non-object general_settings gives
            // one that returns only defaults.
            return new CspPolicyConfigSerializer(json.optJSONObject("general_settings"));
        }
    }
}
