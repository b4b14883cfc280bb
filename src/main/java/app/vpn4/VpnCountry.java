/*
 * Wraps a VPN country code together with an English display name. Equality and hashing use only
 * the code, so two instances with the same code are interchangeable in sets and lists.
 */
package app.vpn4;

import java.util.Locale;
import java.util.Objects;

public class VpnCountry {

    public String code;

    public String displayName;

    public VpnCountry(String code) {

        this.code = code;

        // "Fastest connection", in any letter case, is kept as its own display name.
        if (code.equalsIgnoreCase("Fastest connection")) {
            this.displayName = code;
        } else {
            // Only the first letter stays upper-case: "us" gives "United States", shown as "United
            // states". An empty code makes substring(0, 1) throw StringIndexOutOfBoundsException.
            Locale locale = new Locale("en", code);
            this.displayName = locale.getDisplayCountry().substring(0, 1).
                    toUpperCase() + locale.getDisplayCountry().substring(1).toLowerCase();
        }
    }

    public String getCode() {
        return code;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VpnCountry)) return false;
        VpnCountry vpnCountry = (VpnCountry) o;
        return Objects.equals(code, vpnCountry.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public String toString() {
        return "Country{" + "country code='" + code + '\'' + ", display name=" + displayName + '}';
    }
}
