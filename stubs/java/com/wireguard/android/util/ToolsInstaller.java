// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central).
package com.wireguard.android.util;

import android.content.Context;

public class ToolsInstaller {
    public ToolsInstaller(Context context, RootShell rootShell) {
    }
}
