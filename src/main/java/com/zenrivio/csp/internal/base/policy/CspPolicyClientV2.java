/*
 * Persists each app's raw policy string in a private SharedPreferences file keyed by app id, and
 * rebuilds a parsed CspPolicyInfo on each lookup. storePolicy must have run for an app before a
 * lookup can return anything. A missing or unparsable entry yields null, and both lookup methods
 * return the same parse.
 */
package com.zenrivio.csp.internal.base.policy;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrivio.csp.internal.base.CspComponent;
import com.zenrivio.csp.internal.constants.PolicyLookup;
import com.zenrivio.csp.libs.logger.Tracer;

import java.util.ArrayList;

/**
 * The policy cache: each app's last policy from the policy service, kept in prefs by app id.
 * No default policies are bundled, so a lookup that misses the cache finds nothing.
 */
public class CspPolicyClientV2 extends CspComponent {

    private static final String TAG = "CspPolicyClientV2";
    private static final String PREFS = "csp_policy_cache";
    private final Context mContext;

    public CspPolicyClientV2(Context context, boolean readHashPolicy) {
        this(context, readHashPolicy, false);
    }

    public CspPolicyClientV2(Context context, boolean readHashPolicy, boolean buildFetcher) {
        mContext = context;
        // name and module are inherited from CspComponent and set here to identify this component.
        name = "policyclient";
        module = "core";
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean storePolicy(String appId, String rawPolicy) {
        // Overwrites any earlier policy for the app; commit writes synchronously and reports
        // success.
        return prefs().edit().putString(appId, rawPolicy).commit();
    }

    public CspPolicyInfo getRawPolicy(String appId, PolicyLookup lookup) {
        // A null app id returns null without reading prefs.
        String raw = appId == null ? null : prefs().getString(appId, null);
        if (raw == null) {
            return null;
        }
        try {
            // A new object is parsed on every call, so no two callers share one instance.
            return new CspPolicyInfo(raw);
        } catch (org.json.JSONException e) {
            Tracer.e(TAG, "Cached policy for " + appId + " is not JSON");
            return null;
        }
    }

    public CspPolicyInfo getSerializedPolicy(String appId, PolicyLookup lookup) {
        return getRawPolicy(appId, lookup);
    }

    public ArrayList<String> getPolicyApps() {
        // Lists every app id that has a cached policy, in no fixed order.
        return new ArrayList<>(prefs().getAll().keySet());
    }
}
