package com.zenrivio.android.vpn.result.data;

/**
 * What a started VPN connected to; the country is "" for the closest server.
 */
public class ServerCredentials {
    private String country = "";

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
