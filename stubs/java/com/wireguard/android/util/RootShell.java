// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central). No root shell here: start() fails.
package com.wireguard.android.util;

import android.content.Context;

public class RootShell {
    public RootShell(Context context) {
    }

    public void start() throws Exception {
        throw new Exception("No root shell");
    }
}
