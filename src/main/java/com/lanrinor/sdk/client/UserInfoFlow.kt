/*
 * Builds a cold flow that fetches user info from the given service's user endpoint on each
 * collection, emitting it once.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.api.ApiService
import com.lanrinor.sdk.model.UserInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

fun PolarbearVpnClient.userInfoFlow(apiService: ApiService): Flow<UserInfo> = flow {
    val userInfo = apiService.polarbearApi.getUser(apiService.url + "user")
    emit(userInfo)
}
