package com.lanrinor.sdk.auth

/**
 * Stored credential.
 */
interface Credential {
  /** Returns the stored credential. */
  fun get(): String

  /** Stores [value] as the credential. */
  fun set(value: String)

  /** Removes the stored credential. */
  fun clear()
}
