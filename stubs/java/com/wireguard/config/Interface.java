// Stand-in for the WireGuard tunnel library (com.wireguard.android:tunnel, not served by Maven Central). The fork's interface carries the VPN token.
package com.wireguard.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Interface {
    private final String privateKey, vpnToken;
    private final List<String> addresses, dnsServers, excludedApplications;

    private Interface(Builder b) {
        privateKey = b.privateKey;
        vpnToken = b.vpnToken;
        addresses = b.addresses;
        dnsServers = b.dnsServers;
        excludedApplications = b.excludedApplications;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getVpnToken() {
        return vpnToken;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public List<String> getDnsServers() {
        return dnsServers;
    }

    public List<String> getExcludedApplications() {
        return excludedApplications;
    }

    public static final class Builder {
        private String privateKey, vpnToken;
        private final List<String> addresses = new ArrayList<>(), dnsServers = new ArrayList<>(), excludedApplications = new ArrayList<>();

        /**
         * Stores the text unchecked; the library decodes a base64 key and throws
         * BadConfigException on a bad one.
         */
        public Builder parsePrivateKey(String key) {
            privateKey = key;
            return this;
        }

        /**
         * Keeps each non-blank entry as text; the library parses each as an address and rejects
         * malformed ones.
         */
        public Builder parseAddresses(CharSequence addresses) {
            for (String a : addresses.toString().split(",")) {
                if (!a.trim().isEmpty()) this.addresses.add(a.trim());
            }
            return this;
        }

        public Builder parseDnsServers(CharSequence servers) {
            for (String s : servers.toString().split(",")) {
                if (!s.trim().isEmpty()) dnsServers.add(s.trim());
            }
            return this;
        }

        public Builder excludeApplications(Collection<String> apps) {
            excludedApplications.addAll(apps);
            return this;
        }

        public Builder setVpnToken(String vpnToken) {
            this.vpnToken = vpnToken;
            return this;
        }

        public Interface build() throws BadConfigException {
            if (privateKey == null || privateKey.isEmpty()) {
                throw new BadConfigException("Interface has no private key");
            }
            return new Interface(this);
        }
    }
}
