package com.lanrinor.sdk.vpnservice

/** Thrown when the ServiceConnection is already null. */
class NullServiceConnectionException(msg: String = "ServiceConnection was null"): Exception(msg)
