package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import kotlinx.coroutines.flow.flow

/**
 * Cold flow: the request runs on each collection, not here.
 */
fun PolarbearVpnClient.userInfoFlow(apiService: ApiService) = flow { emit(with(apiService) {
    val url = url + "user"
    polarbearApi.getUser(url)
}) }
