// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central). The kernel backend is never available here.
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.android.util.RootShell;
import com.wireguard.android.util.ToolsInstaller;

public class WgQuickBackend extends GoBackend {
    public WgQuickBackend(Context context, RootShell rootShell, ToolsInstaller toolsInstaller) {
        super(context);
    }

    public static boolean hasKernelSupport() {
        return false;
    }
}
