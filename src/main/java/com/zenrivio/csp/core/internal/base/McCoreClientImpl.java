/*
 * Talks to the policy server that service discovery names for the "core" component. It enrolls the
 * device for an app to obtain a client id, fetches and caches policies, reads single policy items,
 * registers events, and posts per-app parameters, which it also keeps in shared preferences so
 * resendParams can send them again. There is one instance per process, and it holds the
 * application context. Each working *Async method passes a Call and a Fill to async, and both
 * success and failure end in finish. The operations the service lacks go straight to unsupported,
 * so they fail at once on the caller's thread.
 */
package com.zenrivio.csp.core.internal.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.common.api.result.ApiResult;
import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.core.EventType;
import com.zenrivio.csp.core.result.ConfigureEndPointResult;
import com.zenrivio.csp.core.result.CreateLookupResult;
import com.zenrivio.csp.core.result.GetAppInfoResult;
import com.zenrivio.csp.core.result.GetClientIdResult;
import com.zenrivio.csp.core.result.GetCustomPolicyResult;
import com.zenrivio.csp.core.result.GetEnrollmentDataResult;
import com.zenrivio.csp.core.result.GetPolicyItemResult;
import com.zenrivio.csp.core.result.GetPolicyResult;
import com.zenrivio.csp.core.result.OnReceiveEventResult;
import com.zenrivio.csp.core.result.RegisterEventResult;
import com.zenrivio.csp.core.result.ReportEventResult;
import com.zenrivio.csp.core.result.ReportRawEventResult;
import com.zenrivio.csp.core.result.SecurityTokensResult;
import com.zenrivio.csp.core.result.SetEnrollmentDataResult;
import com.zenrivio.csp.core.result.SetParamsForAppResult;
import com.zenrivio.csp.core.result.UnRegisterEventResult;
import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.EventFormat;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsModel;
import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.internal.base.enrollment.basic.CspBasicEnrollClient;
import com.zenrivio.csp.internal.base.enrollment.context.CspSHPContextDataClient;
import com.zenrivio.csp.internal.base.errorexception.CspHttpException;
import com.zenrivio.csp.internal.base.eventdispatcher.CspEventDispatcher;
import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.base.servicediscovery.CspServiceDiscoveryClient;
import com.zenrivio.csp.internal.base.network.CspHttpClient;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;
import com.zenrivio.csp.internal.constants.PolicyLookup;
import com.zenrivio.csp.internal.constants.ServerNames;
import com.zenrivio.csp.libs.logger.Tracer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * The core's client of the policy service: enrollment (the client id), policies, event
 * registrations and per-app parameters, which it also keeps, and the apps' analytics events. Each
 * *Async call runs on a background thread, fills its result, marks it completed and hands it to
 * {@link McCSPClientImpl#notifyResult}.
 */
public class McCoreClientImpl {

    private static final String TAG = McCoreClientImpl.class.getSimpleName();
    /**
     * Used both as the service-discovery component and as the HTTP client's component name, so the
     * server lookup and the requests agree.
     */
    private static final String COMPONENT_ID = "core";
    /**
     * Error text used by unsupported and by getAppInfoSync's exception.
     */
    private static final String NOT_SUPPORTED = "Not supported by the policy service";
    /**
     * Shared-preferences file holding each app's params under the key "appId|type"; resendParams
     * reads it back.
     */
    private static final String PARAMS_PREFS = "csp_app_params";
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * object.
     */
    private static volatile McCoreClientImpl instance;
    private final Context mContext;

    private McCoreClientImpl(Context context) {
        // Only the application context is kept, so this process-wide object does not hold a
        // short-lived context such as an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the instance; later calls ignore their argument.
     */
    public static McCoreClientImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (McCoreClientImpl.class) {
                // Checked again inside the lock so that two threads racing past the first check do
                // not create two instances.
                if (instance == null) {
                    instance = new McCoreClientImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * Throws only the two checked exceptions that async turns into failure text.
     */
    private interface Call {
        String run() throws CspHttpException, JSONException;
    }

    /**
     * Stores the answer in the typed result; callers whose result has no field for it pass a
     * no-op.
     */
    private interface Fill {
        void accept(String value);
    }

    /**
     * Runs call in the background; a non-null answer goes to fill and succeeds, anything else
     * fails with the error's text.
     */
    private void async(final ApiResult result, final Call call, final Fill fill) {
        BackgroundWorker.submit(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    String value = call.run();
                    if (value != null) {
                        fill.accept(value);
                    } else {
                        // A null answer counts as a failure, for example when enroll gets no valid
                        // client id, when the event dispatcher refuses a registration, or when the
                        // analytics model rejects an event.
                        error = "No value";
                    }
                } catch (CspHttpException e) {
                    error = e.getMessage();
                } catch (JSONException e) {
                    error = "Bad reply: " + e.getMessage();
                }
                // Chooses the error type: none on success, NETWORK when the text starts with
                // "Network Error", otherwise CLIENTAPI. For example, "Bad reply: ..." becomes
                // CLIENTAPI.
                finish(result, error == null ? null
                        : error.startsWith("Network Error") ? CspErrorType.NETWORK : CspErrorType.CLIENTAPI, error);
            }
        });
    }

    /**
     * Completes every outcome; the error info is set only when there is an error.
     */
    private void finish(ApiResult result, CspErrorType errorType, String error) {
        if (error != null) {
            Tracer.e(TAG, error);
            result.setErrorInfo(McCSPClientImpl.buildApiErrorInfo(errorType, error));
        }
        // Status is true exactly when there is no error text.
        result.setStatus(error == null);
        // The completion flag and the notification come after the fields are set, so whoever is
        // notified sees a filled result.
        result.setApiCompleted(true);
        McCSPClientImpl.getInstance(mContext).notifyResult(result);
    }

    /**
     * Runs finish directly on the calling thread, so the result is already completed and notified
     * when the *Async method returns.
     */
    private void unsupported(ApiResult result) {
        finish(result, CspErrorType.CLIENTAPI, NOT_SUPPORTED);
    }

    /**
     * Asks service discovery on each call and uses only the first URL; an empty list throws, which
     * async reports as a failure. A base "B" or "B/" with the path "policy" both give "B/policy".
     */
    private String serverUrl(String path) throws CspHttpException {
        ArrayList<String> urls = new CspServiceDiscoveryClient(mContext)
                .getServersForService(COMPONENT_ID, "get", ServerNames.SERVER_POLICY.toString());
        if (urls.isEmpty()) {
            throw new CspHttpException("No policy server configured");
        }
        String base = urls.get(0);
        return (base.endsWith("/") ? base : base + "/") + path;
    }

    /**
     * A new HTTP client is built for every request.
     */
    private CspHttpClient http() {
        return new CspHttpClient(mContext, COMPONENT_ID, ServerNames.SERVER_POLICY.toString());
    }

    /**
     * Reads the stored device id; before the first enrollment it may be null, which fetchPolicy
     * replaces with "".
     */
    private String clientId() {
        return new CspBasicEnrollClient(mContext).getDeviceId();
    }

    /**
     * Posts body to the policy service at path, such as "context"; returns its reply.
     */
    public String post(String path, JSONObject body) throws CspHttpException {
        // Returns the raw reply body as a string; callers parse it as JSON where they need to.
        return http().doHttpPost(serverUrl(path), body.toString(), COMPONENT_ID).getResponse();
    }

    /**
     * Enrolls this device for appId; the service answers with the device's client id, the same
     * one each time.
     */
    private String enroll(String appId) throws CspHttpException, JSONException {
        // The platform field joins the OS type and the OS version with "|".
        JSONObject body = new JSONObject()
                .put("app_id", appId)
                .put("hardware_id", DeviceUtils.getHardwareId(mContext))
                .put("software_id", DeviceUtils.getSoftwareId(mContext))
                .put("platform", DeviceUtils.getDeviceOSType() + "|" + DeviceUtils.getDeviceOSVersion());
        // A reply without client_id yields null rather than throwing; a reply that is not JSON
        // throws JSONException.
        String clientId = new JSONObject(post("enroll", body)).optString("client_id", null);
        // An id that StringUtils rejects gives null: async reports it as "No value", and
        // getDeviceIDSync returns it as is.
        if (!StringUtils.isValidString(clientId)) {
            return null;
        }
        // The old id is read before it is overwritten so that a change can be detected.
        String old = clientId();
        new CspBasicEnrollClient(mContext).setDeviceId(clientId);
        // Announced only when the id differs, including when no id was stored before; re-enrolling
        // with the same id announces nothing.
        if (!clientId.equals(old)) {
            McCSPClientImpl.OnDeviceIdChange(null, clientId);
        }
        return clientId;
    }

    /**
     * Fetches appId's policy from the service and keeps it in the policy cache.
     */
    private String fetchPolicy(String appId) throws CspHttpException {
        // The query carries app_id and client_id, with client_id empty before enrollment; the Uri
        // builder encodes both values.
        String url = Uri.parse(serverUrl("policy")).buildUpon()
                .appendQueryParameter("app_id", appId)
                .appendQueryParameter("client_id", clientId() == null ? "" : clientId())
                .build().toString();
        // Always goes to the server, even when a cached copy exists.
        String policy = http().doHttpGet(url, COMPONENT_ID).getResponse();
        // Stored before returning; policyItem and AnalyticsPolicy read policies through the cache
        // lookup.
        new CspPolicyClientV2(mContext, false).storePolicy(appId, policy);
        return policy;
    }

    /**
     * The value at a dotted path such as "policy_general_settings.NewVersion"; objects and
     * arrays come back as JSON text.
     */
    private String policyItem(String appId, String itemPath) throws CspHttpException, JSONException {
        // The cache is tried first, and the server is asked only on a miss; that fetch also stores
        // the policy.
        CspPolicyInfo cached = new CspPolicyClientV2(mContext, false).getRawPolicy(appId, PolicyLookup.cache);
        Object node = new JSONObject(cached != null ? cached.getRawPolicyAsString() : fetchPolicy(appId));
        // Walks one key per dot. For "a.b", "a" must name an object and "b" is then read from it;
        // if any step meets a non-object, node becomes null and stays null.
        for (String key : itemPath.split("\\.")) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        // A missing key or JSON null throws, which async reports as "Bad reply: No policy item
        // ...".
        if (node == null || node == JSONObject.NULL) {
            throw new JSONException("No policy item " + itemPath);
        }
        // Strings come back unchanged, numbers and booleans as their text.
        return node.toString();
    }

    public void getDeviceIDAsync(final String appId, final GetClientIdResult result) {
        async(result, () -> enroll(appId), result::setClientId);
    }

    /**
     * May return null when the reply has no valid client id; both exception types are wrapped as
     * "Enrollment failed".
     */
    public String getDeviceIDSync(String appId) throws CspGeneralException {
        try {
            return enroll(appId);
        } catch (CspHttpException | JSONException e) {
            throw new CspGeneralException("Enrollment failed", e.getMessage());
        }
    }

    public void getPolicyAsync(final String appId, final GetPolicyResult result) {
        async(result, () -> fetchPolicy(appId), result::setPolicy);
    }

    /**
     * Unlike policyItem, this always fetches from the server and refreshes the cache.
     */
    public String getPolicySync(String appId) throws CspGeneralException {
        try {
            return fetchPolicy(appId);
        } catch (CspHttpException e) {
            throw new CspGeneralException("Policy fetch failed", e.getMessage());
        }
    }

    public void getPolicyItemAsync(final String appId, final String itemPath, final GetPolicyItemResult result) {
        async(result, () -> policyItem(appId, itemPath), result::setValue);
    }

    public void registerEventAsync(final String appId, final String registrationInfo, final String extraData,
                                   final RegisterEventResult result) {
        // registrationInfo is parsed as a JSON object, so text that is not a JSON object fails
        // before anything is posted.
        async(result, () -> {
            String reply = post("events", new JSONObject()
                    .put("app_id", appId)
                    .put("client_id", clientId())
                    .put("registration", new JSONObject(registrationInfo))
                    .put("context", extraData));
            // The server post comes first; its reply counts only if the local dispatcher also
            // accepts the registration, otherwise the call fails as "No value".
            return CspEventDispatcher.getInstance(mContext).register(appId, registrationInfo, extraData) ? reply : null;
        }, value -> { });
    }

    public void setParamsForAppAsync(final String appId, final String type, final String data,
                                     final boolean writeThrough, final SetParamsForAppResult result) {
        async(result, () -> {
            // The params are stored only after the post returns without throwing, so a failed post
            // leaves no copy for resendParams.
            String reply = postParams(appId, type, data, writeThrough);
            // The key is appId and type joined by "|", for example "app1|location"; apply() writes
            // to disk asynchronously.
            mContext.getSharedPreferences(PARAMS_PREFS, Context.MODE_PRIVATE).edit()
                    .putString(appId + "|" + type, data).apply();
            return reply;
        }, value -> { });
    }

    private String postParams(String appId, String type, String data, boolean writeThrough)
            throws CspHttpException, JSONException {
        // data must be a JSON object's text, otherwise JSONException is thrown before the post.
        return post("params", new JSONObject()
                .put("app_id", appId)
                .put("client_id", clientId())
                .put("type", type)
                .put("data", new JSONObject(data))
                .put("write_through", writeThrough));
    }

    /**
     * Sends again the params of this type that each app set.
     */
    public void resendParams(String type) throws CspHttpException, JSONException {
        // Scans every stored entry and keeps those whose key ends in "|" plus type.
        for (Map.Entry<String, ?> e : mContext.getSharedPreferences(PARAMS_PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (e.getKey().endsWith("|" + type)) {
                // Strips "|type" to recover the app id: for "app1|location" with type "location",
                // 13 - 8 - 1 = 4 gives "app1". Every resend uses writeThrough true, and the first
                // failing post throws, so later entries are not sent.
                postParams(e.getKey().substring(0, e.getKey().length() - type.length() - 1), type,
                        (String) e.getValue(), true);
            }
        }
    }

    /**
     * Answered locally from CspSHPContextDataClient with no server call.
     */
    public CspSHPContextDataClient.CspSHPContextData getSHPRouterIdSync() {
        return new CspSHPContextDataClient(mContext).getDeviceId();
    }

    /**
     * Always throws, whatever the input.
     */
    public String getAppInfoSync(String inputJSON) throws CspGeneralException {
        throw new CspGeneralException("getAppInfo", NOT_SUPPORTED);
    }

    public void getAppInfoAsync(String inputJSON, GetAppInfoResult result) {
        unsupported(result);
    }

    public void configureEndPointAsync(String inputJSON, ConfigureEndPointResult result) {
        unsupported(result);
    }

    public void createLookupAsync(String lookupRequest, String productScope, CreateLookupResult result) {
        unsupported(result);
    }

    public void getCustomPolicyAsync(String inputJSON, GetCustomPolicyResult result) {
        unsupported(result);
    }

    public void getEnrollmentDataAsync(String appId, GetEnrollmentDataResult result) {
        unsupported(result);
    }

    public void getTokensAsync(String accessTokensJson, SecurityTokensResult result) {
        unsupported(result);
    }

    public void onReceiveAsync(EventType eventType, Intent intent, String extraData, OnReceiveEventResult result) {
        unsupported(result);
    }

    /**
     * Hands an app's event, such as {"event":{"applicationid":..,"eventtype":..,"event_data":{..}}},
     * to the analytics model, which keeps it for upload.
     */
    public void reportClientEventAsync(final String inputJSON, final ReportEventResult result) {
        // Checks in order: a missing analytics model, an event that fails to load from inputJSON,
        // or a refused report each give null and so the failure "No value".
        async(result, () -> {
            AnalyticsEvent event = new AnalyticsEvent(EventFormat.json, false);
            IAnalyticsModel model = McCSPClientImpl.getAnalyticsModel();
            // "reported" only marks success; the no-op fill discards it.
            return model != null && event.loadJsonEvent(inputJSON, true) && model.report(event) ? "reported" : null;
        }, value -> { });
    }

    public void reportRawEventAsync(String inputJSONHeaders, String rawBodyData, ReportRawEventResult result) {
        unsupported(result);
    }

    public void setEnrollmentDataAsync(String appId, String enrollmentData, boolean isNewClient,
                                       SetEnrollmentDataResult result) {
        unsupported(result);
    }

    public void unRegisterEventAsync(String appId, String unregistrationInfo, UnRegisterEventResult result) {
        unsupported(result);
    }
}
