// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central).
package com.wireguard.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Config {
    private final Interface iface;
    private final List<Peer> peers;

    /**
     * Shares the builder's peer list, which later addPeers calls change; the library keeps an
     * unmodifiable copy.
     */
    private Config(Interface iface, List<Peer> peers) {
        this.iface = iface;
        this.peers = peers;
    }

    public Interface getInterface() {
        return iface;
    }

    public List<Peer> getPeers() {
        return peers;
    }

    public static final class Builder {
        private Interface iface;
        private final List<Peer> peers = new ArrayList<>();

        public Builder setInterface(Interface iface) {
            this.iface = iface;
            return this;
        }

        public Builder addPeers(Collection<Peer> peers) {
            this.peers.addAll(peers);
            return this;
        }

        public Config build() throws BadConfigException {
            if (iface == null) {
                throw new BadConfigException("No interface");
            }
            return new Config(iface, peers);
        }
    }
}
