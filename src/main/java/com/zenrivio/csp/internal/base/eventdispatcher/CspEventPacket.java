/*
 * Wraps the single data string that an event delivers to its receivers.
 */
package com.zenrivio.csp.internal.base.eventdispatcher;

public class CspEventPacket {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
