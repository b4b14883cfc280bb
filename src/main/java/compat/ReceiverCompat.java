/*
 * Registers a broadcast receiver across API levels, picking the registerReceiver overload by
 * SdkVersion.
 */
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class ReceiverCompat extends d0.a_2 {

  @ResultIgnorabilityUnspecified
  @Deprecated
  public static Intent registerReceiverCompat(
    Context context, BroadcastReceiver receiver, IntentFilter filter) {
    if (SdkVersion.isAtLeastApi33()) {
      // From API 33 the flag-taking overload is used, and RECEIVER_EXPORTED lets the receiver get
      // broadcasts from other apps; the returned Intent is the current sticky match or null.
      return context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
    else {
      return context.registerReceiver(receiver, filter);
    }
  }

}
