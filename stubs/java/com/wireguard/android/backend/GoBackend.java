// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central).
// Records the state each tunnel is asked for; bringing one up reports the connection to the callback.
package com.wireguard.android.backend;

import android.content.Context;

import com.wireguard.config.Config;

import java.util.HashMap;
import java.util.Map;

public class GoBackend implements Backend {
    private final Map<String, Tunnel.State> states = new HashMap<>();
    private VpnConnectionCallback callback;

    public GoBackend(Context context) {
    }

    /** The tunnel's VpnService, as the manifest names it. */
    public static class VpnService extends android.net.VpnService {
    }

    public void setVpnConnectionCallback(VpnConnectionCallback callback) {
        this.callback = callback;
    }

    @Override
    public synchronized Tunnel.State getState(Tunnel tunnel) {
        Tunnel.State state = states.get(tunnel.getName());
        return state == null ? Tunnel.State.DOWN : state;
    }

    @Override
    public synchronized Tunnel.State setState(Tunnel tunnel, Tunnel.State state, Config config) throws BackendException {
        if (state == Tunnel.State.TOGGLE) {
            state = getState(tunnel) == Tunnel.State.UP ? Tunnel.State.DOWN : Tunnel.State.UP;
        }
        if (state == Tunnel.State.UP && config == null) {
            throw new BackendException(BackendException.Reason.TUNNEL_MISSING_CONFIG);
        }
        states.put(tunnel.getName(), state);
        tunnel.onStateChange(state);
        if (state == Tunnel.State.UP && callback != null) {
            callback.onVpnConnected();
        }
        return state;
    }
}
