/*
 * Routes events to two kinds of subscribers: in-process listeners held in a concurrent map keyed
 * by token, and app registrations persisted in SharedPreferences under "appId|eventId" keys.
 * register writes an entry and getRegisteredApps scans the keys by event suffix. dispatch first
 * calls each matching listener synchronously, then rebuilds the app's stored context and hands the
 * same packet to McCSPClientImpl.routerProc. The in-memory map lasts for the process, while the
 * persisted registrations survive restarts.
 */
package com.zenrivio.csp.internal.base.eventdispatcher;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.libs.logger.Tracer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the core's internal event registrations by token, and the apps' event registrations
 * (kept in prefs by app id and event id); dispatch delivers an event to both.
 */
public class CspEventDispatcher implements IEventDispatcher {

    private static final String TAG = "CspEventDispatcher";
    private static final String PREFS = "csp_event_registrations";
    private static volatile CspEventDispatcher instance;
    private final ConcurrentHashMap<String, CspInternalEventRegistration> registrations = new ConcurrentHashMap<>();
    private final Context mContext;

    private CspEventDispatcher(Context context) {
        // The application context is kept so the process-wide singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking on a volatile field; once the instance exists, the context passed on
     * later calls is ignored.
     */
    public static CspEventDispatcher getInstance(Context context) {
        if (instance == null) {
            synchronized (CspEventDispatcher.class) {
                if (instance == null) {
                    instance = new CspEventDispatcher(context);
                }
            }
        }
        return instance;
    }

    @Override
    public boolean internalRegister(CspInternalEventRegistration registration, String token) {
        if (registration == null || token == null) {
            return false;
        }
        // A second registration with the same token replaces the first.
        registrations.put(token, registration);
        return true;
    }

    @Override
    public void internalUnregister(String token) {
        if (token != null) {
            registrations.remove(token);
        }
    }

    /**
     * Clears only the in-memory listeners; the app registrations in prefs stay.
     */
    public void deInit() {
        registrations.clear();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Keeps an app's registration, such as {"eventid":"policyrefresh","intent_filter":..}, with
     * the data to pass back with each event; a later one for the same event replaces it.
     */
    public boolean register(String appId, String registrationInfo, String passThruData) throws JSONException {
        // Throws JSONException when registrationInfo is not JSON or lacks "eventid", and nothing
        // is written in that case.
        String eventId = new JSONObject(registrationInfo).getString("eventid");
        return prefs().edit().putString(appId + "|" + eventId, new JSONObject()
                .put("registration", registrationInfo)
                .put("context", passThruData).toString()).commit();
    }

    public ArrayList<String> getRegisteredApps(String eventId) {
        ArrayList<String> apps = new ArrayList<>();
        for (String key : prefs().getAll().keySet()) {
            if (key.endsWith("|" + eventId)) {
                // Cuts "|" plus the event id from the end of the key. For the key
                // "com.app|policyrefresh" and the event "policyrefresh", that leaves "com.app".
                apps.add(key.substring(0, key.length() - eventId.length() - 1));
            }
        }
        return apps;
    }

    /**
     * Delivers eventId about appId with data: to the core's listeners registered for it, and
     * through McCSPClientImpl.routerProc to the app's registration.
     */
    public void dispatch(String appId, String eventId, String data) {
        CspEventPacket packet = new CspEventPacket();
        packet.setData(data);
        for (CspInternalEventRegistration r : registrations.values()) {
            // App ids match case-insensitively and event ids exactly; every listener matching both
            // is called.
            if (appId.equalsIgnoreCase(r.getIdentity().getEventAppid()) && eventId.equals(r.getIdentity().getId())) {
                r.getListener().onNewEvent(packet, r.getContext());
            }
        }
        // The prefs lookup uses appId exactly as given, so unlike the listener match above it is
        // case-sensitive.
        String kept = prefs().getString(appId + "|" + eventId, null);
        if (kept != null) {
            try {
                JSONObject json = new JSONObject(kept);
                CspEventContext context = new CspEventContext();
                context.setRegistrationData(json.getString("registration"));
                // register drops a null passThruData from the JSON, so in that case this yields
                // null.
                context.setPassThruData(json.optString("context", null));
                McCSPClientImpl.getInstance(mContext).routerProc(packet, context);
            } catch (JSONException e) {
                // A corrupt entry is only logged; the in-process listeners have already been
                // called by this point.
                Tracer.e(TAG, "Registration of " + appId + " is not JSON");
            }
        }
    }
}
