/*
 * Implements each ICore operation in the same way. It validates the CspApiClient, then either
 * passes a new result object of the matching type to the McCoreClientImpl obtained for the
 * client's application context, or returns that result already marked as a finished failure. The
 * asynchronous methods return the result before the core call ends, so the caller must check
 * completion or wait for a callback rather than read it at once. getAppInfoSync, getPolicySync and
 * getSHPRouterIdSync instead wait for the core client on the calling thread and return a result
 * already marked completed. No state is kept between calls apart from the log tag.
 */
package com.zenrivio.csp.core;

import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.csp.common.api.CspApiClient;
import com.zenrivio.csp.common.api.exception.CspGeneralException;
import com.zenrivio.csp.common.constants.CspErrorType;
import com.zenrivio.csp.common.interfaces.IErrorInfo;
import com.zenrivio.csp.common.interfaces.IResult;
import com.zenrivio.csp.core.internal.base.McCoreClientImpl;
import com.zenrivio.csp.core.result.ConfigureEndPointResult;
import com.zenrivio.csp.core.result.CreateLookupResult;
import com.zenrivio.csp.core.result.GetAppInfoResult;
import com.zenrivio.csp.core.result.GetClientIdResult;
import com.zenrivio.csp.core.result.GetCustomPolicyResult;
import com.zenrivio.csp.core.result.GetEnrollmentDataResult;
import com.zenrivio.csp.core.result.GetPolicyItemResult;
import com.zenrivio.csp.core.result.GetPolicyResult;
import com.zenrivio.csp.core.result.GetSHPRouterIdResult;
import com.zenrivio.csp.core.result.OnReceiveEventResult;
import com.zenrivio.csp.core.result.RegisterEventResult;
import com.zenrivio.csp.core.result.ReportEventResult;
import com.zenrivio.csp.core.result.ReportRawEventResult;
import com.zenrivio.csp.core.result.SecurityTokensResult;
import com.zenrivio.csp.core.result.SetEnrollmentDataResult;
import com.zenrivio.csp.core.result.SetParamsForAppResult;
import com.zenrivio.csp.core.result.UnRegisterEventResult;
import com.zenrivio.csp.internal.base.McCSPClientImpl;
import com.zenrivio.csp.internal.base.enrollment.context.CspSHPContextDataClient;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.StringUtils;

/**
 * Has no instance fields, so one instance can serve calls made for any number of clients.
 */
public class Core implements ICore{
    /**
     * Constant for TAG
     */
    private static final String TAG = Core.class.getSimpleName();

    /**
     * A helper method to check if the various input parameters to API are valid
     *
     * @param cspApiClient CSPApiClient instance
     * @return ErrorInfo instance indicating if the any parameter is invalid
     */
    private IErrorInfo checkForValidCspApiClient(CspApiClient cspApiClient) {
        // A null value here is what every caller reads as permission to go on with the core call.
        IErrorInfo errorInfo = null;

        // A null client is reported with type NETWORK and no description set, unlike the
        // INVALID_INPUT errors that the client's own check produces.
        if(cspApiClient == null) {
            CspErrorInfo cspErrorInfo = new CspErrorInfo();
            cspErrorInfo.setErrorType(CspErrorType.NETWORK);
            errorInfo = cspErrorInfo;
        } else {
            // The client first checks that it is connected, then that the core API module was
            // added through its builder. It returns an error for the first check that fails, and
            // null when both hold.
            errorInfo = cspApiClient.validateCspApiClient(CoreAPI.CORE_API_INSTANCE);
        }

        return errorInfo;
    }


    @Override
    public IResult configureEndPoint(CspApiClient cspApiClient, String inputJSON) {
        Tracer.d(TAG,"API : configureEndPoint() with inputJSON = " + inputJSON);
        ConfigureEndPointResult result = new ConfigureEndPointResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        // Validation passed, so the core client fills in the result later; the result is returned
        // before that call finishes.
        if (errorInfo == null) {
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .configureEndPointAsync(inputJSON, result);
            return result;
        }
        // Validation failed, so status, error and completion are all set here. The caller sees a
        // finished failure without any core call being made.
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult createLookup(CspApiClient cspApiClient, String lookupRequest, String productScope) {
        Tracer.d(TAG,"API : createLookup() for inputData = " + lookupRequest);
        CreateLookupResult result = new CreateLookupResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        // The lookup request and product scope are forwarded unchanged. On failure, the same three
        // fields are set as in configureEndPoint.
        if (errorInfo == null) {
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .createLookupAsync(lookupRequest, productScope, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult getAppInfo(CspApiClient cspApiClient, String inputJSON) {
        Tracer.d(TAG,"API : getAppInfo() with inputJSON = " + inputJSON);
        GetAppInfoResult result = new GetAppInfoResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        // This is the asynchronous counterpart of getAppInfoSync and uses the same validation, but
        // the core client completes the result later.
        if (errorInfo == null) {
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .getAppInfoAsync(inputJSON, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult getAppInfoSync(CspApiClient cspApiClient, String inputJSON) {
        Tracer.d(TAG,"API : getAppInfoSync() with inputJSON = " + inputJSON);
        GetAppInfoResult result = new GetAppInfoResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            try {
                // Waits on the calling thread for the response string from the core client.
                String appInfoResp = McCoreClientImpl
                        .getInstance(cspApiClient.getApplicationContext())
                        .getAppInfoSync(inputJSON);
                // Both a null and a zero-length response count as no data. Either one yields a
                // CLIENTAPI failure with a fixed message rather than an empty success.
                if (!TextUtils.isEmpty(appInfoResp)) {
                    result.setResponse(appInfoResp);
                    result.setStatus(true);
                    result.setApiCompleted(true);
                } else {
                    result.setErrorInfo(McCSPClientImpl.buildApiErrorInfo(CspErrorType.CLIENTAPI,
                            "Unable to fetch Url"));
                    result.setStatus(false);
                    result.setApiCompleted(true);
                    return result;
                }
            } catch (CspGeneralException cspGeneralException) {
                result.setErrorInfo(McCSPClientImpl.buildApiErrorInfo(CspErrorType.CLIENTAPI,
                        cspGeneralException.getExceptionDescription()));
                result.setStatus(false);
                result.setApiCompleted(true);
                return result;
            }
            // Reached only on success, after the response, a true status and completion have all
            // been set.
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult getClientId(CspApiClient cspApiClient,String appId) {
        Tracer.d(TAG,"API : getClientId() with appId = " + appId);
        GetClientIdResult result = new GetClientIdResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // The application id goes to the core client's device id call, and the answer is
            // delivered into a GetClientIdResult.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .getDeviceIDAsync(appId,result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult getCustomPolicy(CspApiClient cspApiClient, String inputJSON) {
        Tracer.d(TAG,"API : getCustomPolicy() with inputJson = " + inputJSON);
        GetCustomPolicyResult result = new GetCustomPolicyResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        // Follows the same validate-then-forward pattern; the input JSON is passed to the core
        // client unchanged.
        if (errorInfo == null) {
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .getCustomPolicyAsync(inputJSON, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult getEnrollmentData(CspApiClient cspApiClient,String appId) {
        Tracer.d(TAG,"API : getEnrollmentData() with appId = " + appId);
        GetEnrollmentDataResult result = new GetEnrollmentDataResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // Enrollment data for the given application id is requested asynchronously, so this
            // method returns before the data arrives.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .getEnrollmentDataAsync(appId, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult getPolicy(CspApiClient cspApiClient, String appId) {
        Tracer.d(TAG,"API : getPolicy() with appId = " + appId);
        GetPolicyResult result = new GetPolicyResult();

        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // This is the asynchronous counterpart of getPolicySync, with the same application id
            // and the same validation.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .getPolicyAsync(appId, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult getPolicyItem(CspApiClient cspApiClient, String inputData, String productVersion) {
        Tracer.d(TAG,"API : getPolicyItem() for appId = " + inputData);
        GetPolicyItemResult result = new GetPolicyItemResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // The input data and product version are forwarded, in that order, to the core
            // client's policy item call.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .getPolicyItemAsync(inputData,productVersion,result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult getPolicySync(CspApiClient cspApiClient,String appId) {
        Tracer.d(TAG,"API : getPolicySync() with appId = " + appId);
        GetPolicyResult getPolicyResult = new GetPolicyResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if ( errorInfo == null) {
            try {
                // Blocks until the policy string arrives. Unlike getAppInfoSync, every branch here
                // falls through to the shared completion step below instead of returning early.
                String policyString = McCoreClientImpl.getInstance(
                        cspApiClient.getApplicationContext())
                        .getPolicySync(appId);
                // A null or zero-length policy string becomes a CLIENTAPI failure with a fixed
                // message.
                if (!TextUtils.isEmpty(policyString)) {
                    getPolicyResult.setPolicy(policyString);
                    getPolicyResult.setStatus(true);
                } else {
                    getPolicyResult.setErrorInfo(McCSPClientImpl.buildApiErrorInfo(CspErrorType.CLIENTAPI,
                            "Unable to fetch Policy"));
                    getPolicyResult.setStatus(false);
                }

            } catch (CspGeneralException cspGeneralException) {
                // A CspGeneralException from the core client becomes a CLIENTAPI error carrying
                // the exception's description, so the method does not throw it.
                getPolicyResult.setErrorInfo(McCSPClientImpl.buildApiErrorInfo(CspErrorType.CLIENTAPI,
                        cspGeneralException.getExceptionDescription()));
                getPolicyResult.setStatus(false);
            }
        } else {
            getPolicyResult.setStatus(false);
            getPolicyResult.setErrorInfo(errorInfo);
        }
        // Set once here for every branch: success, empty policy, caught exception and failed
        // validation.
        getPolicyResult.setApiCompleted(true);
        return getPolicyResult;
    }

    @Override
    public IResult getSHPRouterIdSync(CspApiClient cspApiClient) {
        GetSHPRouterIdResult getSHPRouterIdResult = new GetSHPRouterIdResult();

        // get the shp routerId
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if ( errorInfo == null) {
            // Fetches the router context data synchronously; the data may be null, and the check
            // below covers that case.
            CspSHPContextDataClient.CspSHPContextData shpContextData =
                    McCoreClientImpl.getInstance(cspApiClient.getApplicationContext()).getSHPRouterIdSync();
            Tracer.i(TAG,"getSHPRouterIdSync() Result = "+shpContextData);
            // Success needs non-null data whose device id and router id both pass
            // StringUtils.isValidString. For example, a valid device id with an invalid router id
            // leaves status false.
            boolean status = false;
            if(shpContextData != null) {
                String deviceId = shpContextData.getDeviceId();
                String routerId = shpContextData.getRouterId();
                if(StringUtils.isValidString(deviceId) && StringUtils.isValidString(routerId)) {
                    status = true;
                }
            }

            // The ids are copied only on success, so a failed result carries neither id.
            if (status == true) {
                getSHPRouterIdResult.setDeviceId(shpContextData.getDeviceId());
                getSHPRouterIdResult.setRouterId(shpContextData.getRouterId());
            }
            getSHPRouterIdResult.setStatus(status);
            // errorInfo is always null on this branch, so a failed lookup here has a false status
            // but no error info.
            getSHPRouterIdResult.setErrorInfo(errorInfo);
            getSHPRouterIdResult.setApiCompleted(true);
            return getSHPRouterIdResult;
        } else {
            getSHPRouterIdResult.setStatus(false);
            getSHPRouterIdResult.setErrorInfo(errorInfo);
            getSHPRouterIdResult.setApiCompleted(true);
            return getSHPRouterIdResult;
        }
    }

    @Override
    public IResult getTokens(CspApiClient cspApiClient, String accessTokensJson) {
        Tracer.d(TAG,"API : getTokens() with jsonInput = " + accessTokensJson);
        SecurityTokensResult result = new SecurityTokensResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // The access token JSON is forwarded unchanged, and the tokens are filled into the
            // result later.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .getTokensAsync(accessTokensJson, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult onReceive(CspApiClient cspApiClient,EventType eventType, Intent intent,
                             String extraData) {
        // eventType.toString() runs before validation, so a null eventType throws
        // NullPointerException even when the client itself is invalid.
        Tracer.d(TAG,"API : onReceive() with event type = " + eventType.toString());
        OnReceiveEventResult result = new OnReceiveEventResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // The event type, intent and extra data are handed to the core client together in one
            // asynchronous call.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .onReceiveAsync(eventType,intent,extraData,result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult registerEvent(CspApiClient cspApiClient, String profileId, String eventsName, String extraData) {
        Tracer.d(TAG,String.format("API : registerEvent called with appId : %s, " +
                "regInfo : %s, contextData :%s .",profileId,eventsName,extraData));
        RegisterEventResult result = new RegisterEventResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // The profile id, event names and extra data are passed on in that order, matching the
            // log line above.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .registerEventAsync(profileId,eventsName,extraData,result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult reportEvent(CspApiClient cspApiClient, String inputJSON) {
        Tracer.d(TAG,"API : reportEvent() with inputJSON = " + inputJSON);
        ReportEventResult result = new ReportEventResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // Forwarded to the core client's client-event reporting call, with the input JSON
            // unchanged.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .reportClientEventAsync(inputJSON, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult reportRawEvent(CspApiClient cspApiClient, String inputJSONHeaders,
                                  String rawBodyData) {
        Tracer.d(TAG,"API : reportRawEvent() with inputJSONHeaders  = " + inputJSONHeaders
                + " & rawData " + rawBodyData);
        ReportRawEventResult result = new ReportRawEventResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // The headers JSON and the raw body are kept apart and forwarded as two separate
            // arguments.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .reportRawEventAsync(inputJSONHeaders, rawBodyData, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult setEnrollmentData(CspApiClient cspApiClient, String appId, String enrollmentData, boolean isNewClient) {
        Tracer.d(TAG,"API : setEnrollmentData() with appId = " + appId + "and enrollmentData :"+enrollmentData);
        SetEnrollmentDataResult result = new SetEnrollmentDataResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // isNewClient is forwarded unchanged, together with the application id and the
            // enrollment data.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .setEnrollmentDataAsync(appId, enrollmentData, isNewClient, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult setParamsForApp(CspApiClient cspApiClient, String appId, String type, String data,
                                   boolean writeThrough) {
        Tracer.d(TAG,String.format("API : setParamsForApp called with appId : %s, " +
                "serviceName : %s and inputJSON : %s",appId, type, data));
        SetParamsForAppResult result = new SetParamsForAppResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // writeThrough is forwarded unchanged, together with the application id, type and
            // data.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .setParamsForAppAsync(appId, type, data, writeThrough, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

    @Override
    public IResult unRegisterEvent(CspApiClient cspApiClient, String profileId, String eventsName) {
        Tracer.d(TAG,String.format("API : unRegisterEvent called with appId : %s, " +
                "unregInfo : %s.",profileId,eventsName));
        UnRegisterEventResult result = new UnRegisterEventResult();
        IErrorInfo errorInfo = checkForValidCspApiClient(cspApiClient);
        if (errorInfo == null) {
            // Mirrors registerEvent but without extra data; only the profile id and event names
            // are forwarded.
            McCoreClientImpl.getInstance(cspApiClient.getApplicationContext())
                    .unRegisterEventAsync(profileId, eventsName, result);
            return result;
        }
        result.setStatus(false);
        result.setErrorInfo(errorInfo);
        result.setApiCompleted(true);
        return result;
    }

}
