/*
 * A purchase record that holds its type and check time; only toString() reads them back.
 */
package com.zenrivio.android.vpn.result.data;

public class Purchase {
    private String type;
    private long checkTime;

    public void setType(String type) {
        this.type = type;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    @Override
    public String toString() {
        return "Purchase{" + type + ", checked=" + checkTime + '}';
    }
}
