/*
 * Assigns a user-info response, which may be null, into the shared Ref on the IO dispatcher.
 */
package com.lanrinor.sdk.client

import com.lanrinor.sdk.model.UserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

internal suspend fun PolarbearVpnClient.storeUserInfo(
    userInfo: Ref.ObjectRef<UserInfo?>,
    response: UserInfo?
) = withContext(Dispatchers.IO) {
    userInfo.element = response
}
