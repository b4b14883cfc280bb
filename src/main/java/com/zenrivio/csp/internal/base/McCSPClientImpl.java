/*
 * Keeps one shared client that starts and stops the core services and routes event data to client
 * apps. InitializeCore fills the static dispatcher, optional telemetry client and analytics model,
 * registers this object for the internal "policyrefresh" event, then starts the core service;
 * UnInitializeCore releases them and resets every configured database connection. The static
 * getters return null until InitializeCore has set those fields. routerProc delivers event packets
 * through a local broadcast and falls back to an explicit broadcast to a named receiver in this
 * package. onNewEvent handles policy refreshes by clearing the app id from the always-hit-server
 * map and telling analytics.
 */
package com.zenrivio.csp.internal.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.common.interfaces.IResult;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsModel;
import com.zenrivio.csp.internal.base.database.CspDbConfig;
import com.zenrivio.csp.internal.base.database.CspDbFactory;
import com.zenrivio.csp.internal.base.database.DBCategory;
import com.zenrivio.csp.internal.base.enrollment.CspNetwork;
import com.zenrivio.csp.internal.base.enrollment.basic.CspBasicEnrollClient;
import com.zenrivio.csp.internal.base.enrollment.context.CspContextEnrollModel;
import com.zenrivio.csp.internal.base.environment.CspEnvironmentStore;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventContext;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventDispatcher;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventIdentity;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventPacket;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventRegistrationSerializer;
import com.zenrivio.csp.internal.base.eventdispatcher.CspInternalEventRegistration;
import com.zenrivio.csp.internal.base.eventdispatcher.IEventDispatcher;
import com.zenrivio.csp.internal.base.eventdispatcher.IEventsListener;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.telemetry.ITelemetry;
import com.zenrivio.csp.internal.base.utils.CoreUtils;
import com.zenrivio.csp.internal.base.utils.InstruUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.UUID;

/**
 * Also acts as the listener for the "policyrefresh" registration made in InitializeCore, so
 * dispatched packets arrive in onNewEvent.
 */
public class McCSPClientImpl implements IEventsListener {
    private static CspEventDispatcher cspEventDispatcher;
    private static AnalyticsModel analyticsModel;
    private static ITelemetry cspTelemetryClient;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile McCSPClientImpl instance = null;
    /**
     * Static but set only by the constructor, so it holds the context from the first getInstance
     * call; contexts passed later are ignored.
     */
    private static Context mContext = null;
    /**
     * Starts true and is overwritten from InstruUtils each time InitializeCore passes its early
     * checks.
     */
    private static boolean isTelemetryEnabled = true;

    private static final String TAG = McCSPClientImpl.class.getSimpleName();

    /**
     * Random token made per InitializeCore run; UnInitializeCore passes the same value to
     * internalUnregister to drop the registration.
     */
    private String policyToken;
    /**
     * Used as a set: each value equals its key. onNewEvent removes an app id when a policy refresh
     * for it arrives.
     */
    private HashMap<String, String> mAlwaysHitServerPolicyAppids = new HashMap<>();

    private McCSPClientImpl(Context context) {
        mContext = context;
    }

    public boolean isAppIdExistsInAlwaysHitServerPolicyMap(String appId) {
        return mAlwaysHitServerPolicyAppids.containsKey(appId);
    }

    public void setAppIdInAlwaysHitServerPolicyMap(String appId){
        mAlwaysHitServerPolicyAppids.put(appId, appId);
    }

    /**
     * Handles device id change notifications.
     *
     * @param intentAction Intent action of the broadcast.
     * @param deviceId new device id.
     */
    public static void OnDeviceIdChange(String intentAction, String deviceId) {
        if ((intentAction != null) && !intentAction.isEmpty() &&
                (deviceId != null) && !deviceId.isEmpty()) {
            Intent intent = new Intent(intentAction);

            intent.putExtra("deviceid", deviceId);

            // sendBroadcast returns false when no local receiver is registered for the action,
            // which is logged as a failure.
            if (LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent))
                Tracer.d(TAG, "Sending new device id to Client");
            else
                Tracer.e(TAG, "Could not send new device id");
        }

        /* Notify the new device id to connected clients */
        CSPConnectionHandler
                .getInstance(mContext)
                .updateDeviceIdChangeToClients(deviceId);
    }

    /**
     * Callback method for result data. Sends the data to the client application.
     *
     * @param context Application context.
     * @param intentAction Intent action to identify the data.
     * @param data data as string.
     */
    public static void OnUpdateDataCB(Context context, String intentAction, String data) {
        if ((intentAction != null) && !intentAction.isEmpty() &&
                (data != null) && (context != null)) {

            Intent intent = new Intent(intentAction);

            intent.putExtra("data", data);

            if (LocalBroadcastManager.getInstance(context).sendBroadcast(intent))
                Tracer.d(TAG, "Sending data to Client");
            else
                Tracer.e(TAG, "Could not send data");
        } else {
            Tracer.e(TAG, "OnUpdateDataCB fails - invalid argument");
        }
    }

    public static  CspErrorInfo buildApiErrorInfo(CspErrorType errorType, String errorDescription){
        CspErrorInfo errorInfo = new CspErrorInfo();
        errorInfo.setErrorType(errorType);
        errorInfo.setErrorDescription(errorDescription);
        return errorInfo;
    }

    /**
     * Null until InitializeCore has run past the token key store check.
     */
    public static IAnalyticsModel getAnalyticsModel() {
        return analyticsModel;
    }

    public static IEventDispatcher getCspEventDispatcherClient() {
        return cspEventDispatcher;
    }

    /**
     * Stays null if telemetry was disabled at every InitializeCore call.
     */
    public static ITelemetry getCspTelemetryClient() {
        return cspTelemetryClient;
    }

    /**
     * Only the first caller's context is used; see mContext.
     */
    public static McCSPClientImpl getInstance(Context context){
        if (instance == null) {
            synchronized (McCSPClientImpl.class) {
                if (instance == null) {

                    instance = new McCSPClientImpl(context);
                }
            }
        }

        return instance;
    }

    public static boolean isTelemetryEnabled() {
        return isTelemetryEnabled;
    }

    /**
     * Updates network info only when a device id is already stored, meaning the device has
     * enrolled; otherwise returns false without a change.
     */
    public boolean EnrollSelf(CspNetwork network) {
        CspBasicEnrollClient basicEnrollClient;

        CspComponent comp = new CspComponent();
        comp.setModule("daemon");
        comp.setName("network = ");
        basicEnrollClient = new CspBasicEnrollClient(mContext);
        basicEnrollClient.setParent(comp);

        String deviceId = basicEnrollClient.getDeviceId();

        if((deviceId != null) && !deviceId.isEmpty()) {
            CspContextEnrollModel enrollModel = new CspContextEnrollModel(mContext);

            /* Update network info */
            return enrollModel.updateNetwork(network);
        }

        return false;
    }

    public boolean InitializeCore() {
        Tracer.i(TAG, "Initializing core");

        // No shared state is touched when this check or the key store check below fails, so the
        // getters keep returning their previous values.
        if (mContext == null)
            return false;

        CspTokenKeyStore cspTokenKeyStore =
                CspTokenKeyStore.getTokenKeyStore(mContext, "YOUR_CSP_APP_ID");

        if (cspTokenKeyStore == null) {
            Tracer.e(TAG, "Failed to instantiate static data for CSP App Id");
            return false;
        }

        cspEventDispatcher = CspEventDispatcher.getInstance(mContext);
        // When the flag is false, no telemetry client is created and any client from an earlier
        // run is kept.
        isTelemetryEnabled = InstruUtils.getInstruFlag(mContext);
        if (isTelemetryEnabled) {
            cspTelemetryClient = new CspTelemetryClient(mContext, cspEventDispatcher);
        }

        analyticsModel = new AnalyticsModel(mContext, true, true);
        analyticsModel.init();

        // Registers for the internal event with category "internal" and id "policyrefresh";
        // matching packets are passed to onNewEvent on this instance.
        CspInternalEventRegistration regData = new CspInternalEventRegistration();
        CspEventContext eventCtx = new CspEventContext();
        eventCtx.setRegistrationData("coreSdk");
        CspEventIdentity eventId = new CspEventIdentity();
        eventId.setPpAppId("YOUR_CSP_APP_ID");
        eventId.setEventAppid("YOUR_CSP_APP_ID");
        eventId.setCategory("internal");
        eventId.setId("policyrefresh");
        regData.setContext(eventCtx);
        regData.setIdentity(eventId);
        regData.setListener(this);

        policyToken = UUID.randomUUID().toString();
        cspEventDispatcher.internalRegister(regData, policyToken);

        CspCoreService coreService = CspCoreService.getInstance(mContext);

        // Overall success depends only on the core service start once registration is done.
        return coreService.init();
    }

    public boolean SetEnvironment(String environment) {
        CspEnvironmentStore envStore = new CspEnvironmentStore(mContext);

        return envStore.setEnvironment(environment);
    }

    /**
     * Stops the core service first, then releases the dispatcher, telemetry and analytics. Null
     * checks cover an InitializeCore that returned early.
     */
    public void UnInitializeCore() {
        CspCoreService coreService = CspCoreService.getInstance(mContext);

        coreService.stop();

        if (cspEventDispatcher != null) {
            cspEventDispatcher.internalUnregister(policyToken);
            cspEventDispatcher.deInit();
        }

        if(cspTelemetryClient != null) {
            cspTelemetryClient.deinit();
        }

        if(analyticsModel != null) {
            analyticsModel.deinit();
        }

        // Resets the connection of every database category in CspDbConfig, whichever of them were
        // opened.
        for(DBCategory dbCategory : CspDbConfig.getDbList()) {
            CspDbFactory.getInstance().getDB(dbCategory).resetDBConnection(mContext);
        }
    }

    public String getCachedDeviceId() {
        CspBasicEnrollClient basicEnrollClient =
                new CspBasicEnrollClient(
                        mContext, "YOUR_CSP_APP_ID", true, false);

        String deviceId = basicEnrollClient.getDeviceId();

        // Callers get an empty string rather than null when no device id is cached.
        return (deviceId == null) ? "" : deviceId;
    }

    public void notifyResult(IResult result) {
        Tracer.i(TAG, "Notifying result for obj:"+result);

        // Results without a callback are only logged.
        if((result != null) && (result.isResultCallback()))
            result.getResultCallback().onResult(result);
    }

    /**
     * Returns true only when the local broadcast reached a receiver; every other path returns
     * false, including when the fallback broadcast is sent.
     */
    public boolean routerProc(CspEventPacket packet, CspEventContext evtContext) {
        if((packet != null) && (evtContext != null)) {
            CspEventRegistrationSerializer serializer =
                    new CspEventRegistrationSerializer();

            // The stored registration data supplies the intent action and receiver name; if it
            // cannot be parsed, nothing is sent.
            if (!serializer.load(evtContext.getRegistrationData()))
                return false;

            Intent intent = new Intent(serializer.getIntentFilter());

            intent.putExtra("event_data", packet.getData());
            intent.putExtra("registration_data", evtContext.getRegistrationData());
            intent.putExtra("context_data", evtContext.getPassThruData());

            if (LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent)) {
                Tracer.d(TAG, "Sending data to Client");
                return true;
            } else {
                // Fallback: use the receiver class from the registration, or else the pass-through
                // context data, as an explicit component in this app's own package.
                String receiver = serializer.getReciever();

                /* Also try with context data */
                if (!StringUtils.isValidString(receiver))
                    receiver = evtContext.getPassThruData();

                if (StringUtils.isValidString(receiver)) {
                    Tracer.d(TAG, "Trying to sending data to Client via broadcast");

                    // Copies the intent so the extras and action are kept while a component is
                    // added for the global broadcast.
                    Intent bIntent = new Intent(intent);
                    bIntent.setComponent(new ComponentName( mContext.getPackageName(), receiver));
                    mContext.sendBroadcast(bIntent);
                }
                Tracer.e(TAG, "Could not send data via localbroadcast");
                return false;
            }
        } else {
            Tracer.e(TAG, "routerProc fails - invalid argument");
            return false;
        }
    }

    @Override
    public boolean onNewEvent(CspEventPacket eventPacket, CspEventContext eventContext ) {

        if((eventPacket != null) && (eventPacket.getData()!= null)) {
            String appId = eventPacket.getData();
            if(CoreUtils.isAppIdValid(appId)) {
                mAlwaysHitServerPolicyAppids.remove(appId);
                if (analyticsModel != null) {
                    analyticsModel.onPolicyRefresh(appId);
                }
            }
        }

        return false;
    }

}
