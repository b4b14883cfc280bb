/*
 * Links a carrier id to its Purchase records; toString() prints both, and the list's text uses
 * each Purchase's toString().
 */
package com.zenrivio.android.vpn.result.data;

import java.util.List;

public class Subscriber {
    private String carrierId;
    private List<Purchase> purchases;

    public void setCarrierId(String carrierId) {
        this.carrierId = carrierId;
    }

    public void setPurchases(List<Purchase> purchases) {
        this.purchases = purchases;
    }

    @Override
    public String toString() {
        return "Subscriber{" + carrierId + ", purchases=" + purchases + '}';
    }
}
