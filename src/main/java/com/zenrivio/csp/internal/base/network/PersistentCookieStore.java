/*
 * Keeps HTTP cookies in an in-memory java.net CookieStore and mirrors each one into a JSON object
 * saved through SharedPrefUtils, so the cookies can be restored when the store is next built. The
 * constructor reads the saved JSON and replays each entry into the in-memory store. The add,
 * remove and removeAll methods first change the JSON and rewrite the whole saved string, and only
 * then change the in-memory store. The read methods consult memory only. Saved entries are keyed
 * by host and cookie name, so a later cookie with the same host and name replaces the earlier
 * saved one.
 */
package com.zenrivio.csp.internal.base.network;

import android.content.Context;

import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.SharedPrefUtils;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistentCookieStore implements CookieStore {

    /**
     * Default store of a fresh CookieManager; it holds the live cookies that get, getCookies and
     * getURIs return.
     */
    private CookieStore cookieStore;
    /**
     * Persisted mirror holding one JSON object per key from getJsonKeyForCookie; the whole object
     * is serialized again on every change.
     */
    private JSONObject jsonCookies;
    private Context mContext;

    private static final String TAG = "PersistentCookieStore";

    private static final String KEY_COMMENT = "comment";
    private static final String KEY_COMMENT_URL = "commentUrl";
    private static final String KEY_DOMAIN = "domain";
    private static final String KEY_MAX_AGE = "maxAge";
    private static final String KEY_NAME = "name";
    private static final String KEY_PATH = "path";
    private static final String KEY_PORT_LIST = "portList";
    private static final String KEY_VALUE = "value";
    private static final String KEY_VERSION = "version";
    private static final String KEY_SECURE = "secure";
    private static final String KEY_DISCARD = "discard";
    private static final String KEY_HTTP_ONLY = "httpOnly";

    private static final String SP_KEY_DELIMITER = "|";


    public PersistentCookieStore(Context context) {
        // The application context is kept because every later preference write goes through it.
        this.mContext = context.getApplicationContext();
        CookieManager cookieManager = new CookieManager();
        cookieStore = cookieManager.getCookieStore();

        jsonCookies = new JSONObject();
        String jsonCookiesStr = SharedPrefUtils.getCookieStoreJson(context);

        // An empty saved string means there is nothing to restore. If the saved JSON is malformed,
        // the error is logged and the store starts with an empty jsonCookies.
        if (!jsonCookiesStr.isEmpty()) {
            try {
                jsonCookies = new JSONObject(jsonCookiesStr);
                fillCookiesFromPreference();
            } catch (JSONException je) {
                Tracer.e(TAG, je.getMessage());
            }
        }
    }

    /**
     * Serializes every cookie attribute, including httpOnly, under the host|name key and then
     * persists. On a JSON error nothing is saved, but add still puts the cookie in memory.
     */
    private void addCookieToPref(URI uri, HttpCookie cookie) {
        JSONObject jObj = new JSONObject();

        try {

            jObj.put(KEY_NAME, cookie.getName());
            jObj.put(KEY_VALUE, cookie.getValue());
            jObj.put(KEY_COMMENT, cookie.getComment());
            jObj.put(KEY_COMMENT_URL, cookie.getCommentURL());
            jObj.put(KEY_DOMAIN, cookie.getDomain());
            jObj.put(KEY_MAX_AGE, cookie.getMaxAge());
            jObj.put(KEY_PATH, cookie.getPath());
            jObj.put(KEY_PORT_LIST, cookie.getPortlist());
            jObj.put(KEY_VERSION, cookie.getVersion());
            jObj.put(KEY_SECURE, cookie.getSecure());
            jObj.put(KEY_DISCARD, cookie.getDiscard());
            jObj.put(KEY_HTTP_ONLY, getHttpOnly(cookie));

            String key = getJsonKeyForCookie(uri, cookie);

            jsonCookies.put(key, jObj);
            updatePreference();

        } catch (JSONException je) {
            Tracer.e(TAG, je.getMessage());
        } catch (NoSuchFieldException ne) {
            Tracer.e(TAG, ne.getMessage());
        }
    }

    private void updatePreference() {
        SharedPrefUtils.updateCookieStoreInPreference(mContext, jsonCookies.toString());
    }

    private static String getJsonKeyForCookie(URI uri, HttpCookie cookie) {
        try {
            final URI pureUrl = new URI("http", uri.getHost(), null, null, null);
            return pureUrl.toString() + SP_KEY_DELIMITER + cookie.getName();
        } catch (Exception e) {
            Tracer.e(TAG, e.getMessage());
            // Any failure yields the same empty key, so such cookies overwrite one another's saved
            // entry.
            return "";
        }
    }

    private void removeCookieFromPref(URI uri, HttpCookie cookie) {
        String key = getJsonKeyForCookie(uri, cookie);
        jsonCookies.remove(key);
        updatePreference();
    }

    private void fillCookiesFromPreference() {
        Iterator<String> keys = jsonCookies.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            try {
                String[] splitStr = key.split("\\" + SP_KEY_DELIMITER, 2);
                URI uri = new URI(splitStr[0]);
                JSONObject jObj = jsonCookies.getJSONObject(key);

                // The name is required because getString throws if it is missing, while the other
                // fields fall back to opt defaults. Attributes that were null when saved are
                // absent from the JSON, so a null comment comes back as "" and a missing maxAge
                // comes back as 0.
                HttpCookie cookie = new HttpCookie(jObj.getString(KEY_NAME), jObj.optString(KEY_VALUE));

                cookie.setComment(jObj.optString(KEY_COMMENT));
                cookie.setCommentURL(jObj.optString(KEY_COMMENT_URL));
                cookie.setDomain(jObj.optString(KEY_DOMAIN));
                cookie.setMaxAge(jObj.optLong(KEY_MAX_AGE));
                cookie.setPath(jObj.optString(KEY_PATH));
                cookie.setPortlist(jObj.optString(KEY_PORT_LIST));
                cookie.setVersion(jObj.optInt(KEY_VERSION));
                cookie.setSecure(jObj.optBoolean(KEY_SECURE));
                cookie.setDiscard(jObj.optBoolean(KEY_DISCARD));
                setHttpOnly(cookie, jObj.optBoolean(KEY_HTTP_ONLY));

                cookieStore.add(uri, cookie);
            } catch (Exception ue) {
                Tracer.e(TAG, ue.getMessage());
            }
        }
    }

    private boolean getHttpOnly(HttpCookie cookie) throws NoSuchFieldException {
        return cookie.isHttpOnly();
    }

    private void setHttpOnly(HttpCookie cookie, boolean isHttpOnly) throws NoSuchFieldException {
        cookie.setHttpOnly(isHttpOnly);
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        addCookieToPref(uri, cookie);
        cookieStore.add(uri, cookie);
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return cookieStore.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return cookieStore.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return cookieStore.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // The saved entry is dropped even when memory had no such cookie. The returned flag
        // reflects only the in-memory removal.
        removeCookieFromPref(uri, cookie);
        return cookieStore.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        // Clears the persisted copy as well as memory.
        jsonCookies = new JSONObject();
        updatePreference();
        return cookieStore.removeAll();
    }
}
