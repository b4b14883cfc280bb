package com.zenrivio.safeconnect.framework.milarel;

import milarel.AdBlockerRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TBSetATBPreferenceService {


    /**
     * This Call set the adblocker preference
     *
     * @param adBlockerRequest AdBlockerRequest containing request data
     * @return {@code Call<ResponseBody>}
     */
    @POST("/v1/client/settings")
    Call<ResponseBody> setATBPreference(@Body AdBlockerRequest adBlockerRequest);

}
