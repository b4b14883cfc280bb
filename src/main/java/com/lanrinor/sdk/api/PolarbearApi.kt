/*
 * Retrofit interface of the VPN backend. Each suspend method takes its full URL through @Url,
 * which overrides the Retrofit base URL, so moving to another endpoint needs only a different url
 * string. Methods returning Response<ResponseBody> give the caller the status and headers as well
 * as the raw body; the others are decoded into models.
 */
package com.lanrinor.sdk.api

import com.lanrinor.sdk.model.AnalyticEvent
import com.lanrinor.sdk.model.CountryInternal
import com.lanrinor.sdk.model.DataUsageResponse
import com.lanrinor.sdk.model.PingRequest
import com.lanrinor.sdk.model.PolarJsonToken
import com.lanrinor.sdk.model.Region
import com.lanrinor.sdk.model.RegionResponse
import com.lanrinor.sdk.model.UserInfo
import com.lanrinor.sdk.model.VpnServerResponse
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * The Polarbear VPN API; every call takes the full url built from an ApiService url and an
 * ApiConstants path.
 */
interface PolarbearApi {
    /**
     * Posts the token object as the JSON body and returns the raw answer, whose token field the
     * client's interceptor can pick up.
     */
    @POST
    suspend fun authenticate(@Url url: String, @Body token: PolarJsonToken): ResponseBody

    @GET
    suspend fun getUser(@Url url: String): UserInfo

    @GET
    suspend fun getCountries(@Url url: String): List<CountryInternal>

    @GET
    suspend fun getRegions(@Url url: String): List<Region>

    @GET
    suspend fun getAllRegions(@Url url: String): List<Region>

    @GET
    suspend fun getDataUsage(@Url url: String): DataUsageResponse

    /** OpenVPN servers of the vpns endpoints; query names the country_iso or region_id. */
    @GET
    suspend fun getServers(@Url url: String, @QueryMap query: Map<String, String>): RegionResponse

    /** WireGuard servers of the same endpoints. */
    @GET
    suspend fun getWgServers(@Url url: String, @QueryMap query: Map<String, String>): VpnServerResponse

    @GET
    suspend fun getOpenvpnCert(@Url url: String): Response<ResponseBody>

    /**
     * Posts with no body; the url alone says what is asked for.
     */
    @POST
    suspend fun planChange(@Url url: String): ResponseBody

    @GET
    suspend fun status(@Url url: String): Response<ResponseBody>

    /**
     * Sends a whole batch of analytic events in one request.
     */
    @POST
    suspend fun sendConnectionAnalytics(@Url url: String, @Body data: ArrayList<AnalyticEvent>): Response<ResponseBody>

    @POST
    suspend fun pingGateway(@Url url: String, @Body pingRequest: PingRequest): Response<ResponseBody>
}
