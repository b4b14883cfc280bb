package com.zenrivio.android.vpn.result.data;

/**
 * A country the VPN can connect to: its ISO code and server-side id.
 */
public class Country {
    private final String country;
    private final int id;

    public Country(String country, int id) {
        this.country = country;
        this.id = id;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public String toString() {
        return "Country{" + country + ", id=" + id + '}';
    }
}
