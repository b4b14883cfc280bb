/*
 * Mutable record for one entry in the Wi-Fi security log: which network, the name it is shown
 * under, when the state began and ended, and whether the device was connected, VPN-protected and
 * on a trusted network at the time.
 */
package app.tornevex;

public class WifiSecurityLogItem {

    /**
     * Holds the id returned by the repository insert; it stays 0 until insertLogItem assigns it.
     */
    public long rowId;
    public String ssidName = "";
    public String dummyName = "";
    /**
     * Both times use -1 for unset. An endTime of -1 marks the entry as still open, and that is the
     * only case updateLastItemEndTime overwrites.
     */
    public long startTime = -1;
    public long endTime = -1;

    public boolean isProtected = false;
    public boolean isTrusted = false;
    public boolean isConnected = false;

    public boolean isFromVpnStateChange = false;

    public long getEndTime() {
        return endTime;
    }

    public boolean isFromVpnStateChange() {
        return isFromVpnStateChange;
    }

    public boolean isTrusted() {
        return isTrusted;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public boolean isConnected() {
        return isConnected;
    }

    public String getSsidName() {
        return ssidName;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getDummyName() {
        return dummyName;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFromVpnStateChange(boolean fromVpnStateChange) {
        isFromVpnStateChange = fromVpnStateChange;
    }

    public void setTrusted(boolean trusted) {
        isTrusted = trusted;
    }

    public void setProtected(boolean aProtected) {
        isProtected = aProtected;
    }

    public void setConnected(boolean connected) {
        isConnected = connected;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setDummyName(String dummyName) {
        this.dummyName = dummyName;
    }
}
