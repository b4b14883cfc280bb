// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central).
package com.wireguard.config;

public final class Peer {
    private final String publicKey, endpoint, allowedIps;
    private final int persistentKeepalive;

    private Peer(Builder b) {
        publicKey = b.publicKey;
        endpoint = b.endpoint;
        allowedIps = b.allowedIps;
        persistentKeepalive = b.persistentKeepalive;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAllowedIps() {
        return allowedIps;
    }

    public int getPersistentKeepalive() {
        return persistentKeepalive;
    }

    public static final class Builder {
        private String publicKey, endpoint, allowedIps = "";
        private int persistentKeepalive;

        public Builder parsePublicKey(String key) {
            publicKey = key;
            return this;
        }

        /**
         * Stored unchecked; the library parses host and port and throws BadConfigException on a
         * malformed endpoint.
         */
        public Builder parseEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /**
         * Kept as one string; the library parses each listed network and rejects bad ones.
         */
        public Builder parseAllowedIPs(CharSequence ips) {
            allowedIps = ips.toString();
            return this;
        }

        public Builder parsePersistentKeepalive(String seconds) throws BadConfigException {
            try {
                persistentKeepalive = seconds.isEmpty() ? 0 : Integer.parseInt(seconds);
            } catch (NumberFormatException e) {
                throw new BadConfigException("Bad keepalive " + seconds);
            }
            return this;
        }

        public Peer build() throws BadConfigException {
            if (publicKey == null || publicKey.isEmpty()) {
                throw new BadConfigException("Peer has no public key");
            }
            return new Peer(this);
        }
    }
}
