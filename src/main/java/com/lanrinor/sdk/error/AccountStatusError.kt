/*
 * Exception carrying an account status, with an optional client call attached after construction.
 */
package com.lanrinor.sdk.error

import com.lanrinor.sdk.client.ClientCall
import com.lanrinor.sdk.model.AccountStatus

class AccountStatusError(val accountStatus: AccountStatus) : Exception() {
    var duringClientCall: ClientCall? = null
}
