/*
 * Declares the core module's operations. Each operation takes the CspApiClient it runs for and
 * returns an IResult, and callers read the outcome from that IResult: its status, its error info,
 * its completion flag, or a callback set on it. The *Sync variants are separate methods, but they
 * still return an IResult rather than a bare value.
 */
package com.zenrivio.csp.core;

import android.content.Intent;

import com.zenrivio.csp.common.api.CspApiClient;
import com.zenrivio.csp.common.interfaces.IResult;

/**
 * The core module's services, reached through {@link CoreAPI#SERVICES}.
 */
public interface ICore {

    IResult configureEndPoint(CspApiClient cspApiClient, String inputJSON);

    IResult createLookup(CspApiClient cspApiClient, String lookupRequest, String productScope);

    IResult getAppInfo(CspApiClient cspApiClient, String inputJSON);

    /**
     * Declared apart from getAppInfo with the same arguments; its answer also comes back as an
     * IResult.
     */
    IResult getAppInfoSync(CspApiClient cspApiClient, String inputJSON);

    IResult getClientId(CspApiClient cspApiClient, String appId);

    IResult getCustomPolicy(CspApiClient cspApiClient, String inputJSON);

    IResult getEnrollmentData(CspApiClient cspApiClient, String appId);

    IResult getPolicy(CspApiClient cspApiClient, String appId);

    IResult getPolicyItem(CspApiClient cspApiClient, String appId, String itemPath);

    /**
     * Same arguments as getPolicy; the separate method only marks the synchronous form.
     */
    IResult getPolicySync(CspApiClient cspApiClient, String appId);

    IResult getSHPRouterIdSync(CspApiClient cspApiClient);

    IResult getTokens(CspApiClient cspApiClient, String accessTokensJson);

    /**
     * eventType is either NETWORK_CHANGE or BOOT_COMPLETED; the intent and extraData travel with
     * it.
     */
    IResult onReceive(CspApiClient cspApiClient, EventType eventType, Intent intent, String extraData);

    IResult registerEvent(CspApiClient cspApiClient, String appId, String registrationInfo, String extraData);

    IResult reportEvent(CspApiClient cspApiClient, String inputJSON);

    IResult reportRawEvent(CspApiClient cspApiClient, String inputJSONHeaders, String rawBodyData);

    IResult setEnrollmentData(CspApiClient cspApiClient, String appId, String enrollmentData, boolean isNewClient);

    IResult setParamsForApp(CspApiClient cspApiClient, String appId, String type, String data, boolean writeThrough);

    IResult unRegisterEvent(CspApiClient cspApiClient, String appId, String unregistrationInfo);
}
