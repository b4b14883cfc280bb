package com.zenrivio.csp.internal.base.servicediscovery;

import android.content.Context;

import com.zenrivio.csp.internal.constants.ServerNames;

import java.util.ArrayList;

/**
 * The core's server table: the base URLs of each named server, from the "csp_servers" prefs
 * (one URL, or several separated by ';'). Only the policy server has a default.
 */
public class CspServiceDiscoveryClient {

    private static final String PREFS = "csp_servers";
    public static final String DEFAULT_POLICY_SERVER = "http://127.0.0.1:18080/policy/";
    private final Context mContext;

    public CspServiceDiscoveryClient(Context context) {
        mContext = context;
    }

    public ArrayList<String> getServersForService(String componentId, String method, String serverName) {
        String fallback = ServerNames.SERVER_POLICY.toString().equals(serverName) ? DEFAULT_POLICY_SERVER : "";
        String urls = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(serverName, fallback);
        ArrayList<String> list = new ArrayList<>();
        for (String url : urls.split(";")) {
            if (!url.trim().isEmpty()) {
                list.add(url.trim());
            }
        }
        return list;
    }
}
