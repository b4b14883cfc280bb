/*
 * Declares the backend calls that Retrofit turns into a client, each a POST with a Gson-serialised
 * request body. A caller gets back a Call and runs it itself, synchronously or asynchronously. The
 * response type tells Gson how to read the reply: a concrete class is filled by its field names,
 * Object gives untyped maps and lists, and Void ignores the body. Several calls share a request or
 * response class, so the JSON shape those classes define must suit every call that uses them.
 */
package com.zenrivio.safeconnect.framework.retrofit;

import com.zenrivio.safeconnect.framework.retrofit.request.ActivationCodeRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.AddDeviceRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.AnonymousRegistrationRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.DeleteAccountRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.EulaInfoRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.EulaTrackingRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.FeedbackRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.FenriVexRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.MigratePurchaseRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.ProvisionInfoRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.PurchaseRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.RemoveDeviceRequest;
import com.zenrivio.safeconnect.framework.retrofit.request.UpdateDeviceRequest;
import com.zenrivio.safeconnect.framework.retrofit.response.ActivationCodeResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.AnonymousRegistrationResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.DeleteAccountResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.EulaInfoResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.FenriVexLogsResponse;
import com.zenrivio.safeconnect.framework.retrofit.response.ProvisionInfoResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Backend calls. Each client is built on the full endpoint URL (ApiClient), so every call posts
 * its JSON body to ".".
 */
public interface ApiEndpointInterface {
    /**
     * "." resolves against the base URL, so the request goes to the base URL itself.
     */
    @POST(".")
    Call<ActivationCodeResponse> activationCodeActivation(@Body ActivationCodeRequest request);

    /**
     * Object return: any JSON reply is accepted and parsed into generic maps, lists and
     * primitives, and nothing is type-checked.
     */
    @POST(".")
    Call<Object> addDevice(@Body AddDeviceRequest request);

    @POST(".")
    Call<AnonymousRegistrationResponse> anonymousRegistration(@Body AnonymousRegistrationRequest request);

    /**
     * Shares its reply type with anonymousRegistration, so both replies must carry the same JSON
     * fields.
     */
    @POST(".")
    Call<AnonymousRegistrationResponse> migratePurchase(@Body MigratePurchaseRequest request);

    @POST(".")
    Call<Object> purchase(@Body PurchaseRequest request);

    /**
     * The reply must be a top-level JSON array; a single object would fail to parse into
     * EulaInfoResponse[].
     */
    @POST(".")
    Call<EulaInfoResponse[]> getEulaInfo(@Body EulaInfoRequest request);

    /**
     * Void: only success or failure matters here, and any reply body is dropped.
     */
    @POST(".")
    Call<Void> postEulaTrackingInfo(@Body EulaTrackingRequest request);

    @POST(".")
    Call<ProvisionInfoResponse> getProvisionInfo(@Body ProvisionInfoRequest request);

    @POST(".")
    Call<Object> removeDevice(@Body RemoveDeviceRequest request);

    @POST(".")
    Call<Object> updateDevice(@Body UpdateDeviceRequest request);

    /**
     * Shares FenriVexRequest with getFenriVexLog; only the client that runs the call decides which
     * endpoint receives it.
     */
    @POST(".")
    Call<Object> toggleFenriVexFeature(@Body FenriVexRequest request);

    @POST(".")
    Call<FenriVexLogsResponse> getFenriVexLog(@Body FenriVexRequest request);

    @POST(".")
    Call<Void> postFeedback(@Body FeedbackRequest request);

    /**
     * Same request type and signature as postFeedback, so the two differ only in the client used
     * to run them.
     */
    @POST(".")
    Call<Void> postQAFeedback(@Body FeedbackRequest request);

    @POST(".")
    Call<DeleteAccountResponse> deleteAccount(@Body DeleteAccountRequest request);
}
