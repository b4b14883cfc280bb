/*
 * Parcelable holder of one server host, passed across AIDL. writeToParcel writes only the host
 * string and the Parcel constructor reads it back, so both must keep the same fields in the same
 * order.
 */
package com.lanrinor.pub.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One OpenVPN server of a server list, passed to the VPN engine over AIDL.
 */
public class VpnServerItem implements Parcelable {
    private String host;

    public VpnServerItem(String host) {
        this.host = host;
    }

    /**
     * Called by CREATOR; reads fields in the order writeToParcel wrote them.
     */
    protected VpnServerItem(Parcel in) {
        host = in.readString();
    }

    public String getHost() {
        return host;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
    }

    public static final Creator<VpnServerItem> CREATOR = new Creator<VpnServerItem>() {
        public VpnServerItem createFromParcel(Parcel in) {
            return new VpnServerItem(in);
        }

        public VpnServerItem[] newArray(int size) {
            return new VpnServerItem[size];
        }
    };
}
