package com.lanrinor.sdk.model

import android.os.Parcelable

/**
 * Subclasses can override the name, ISO code and id.
 */
abstract class Connectable(
  open var connectableName: String,
  open var connectableIso: String,
  open var connectableId: Int
) : Parcelable
