/*
 * Holds the two strings handed to an event listener: the app's stored registration JSON and the
 * pass-through data it gave when registering.
 */
package com.zenrivio.csp.internal.base.eventdispatcher;

public class CspEventContext {

    private String registrationData;
    private String passThruData;

    public String getRegistrationData() {
        return registrationData;
    }

    public void setRegistrationData(String registrationData) {
        this.registrationData = registrationData;
    }

    public String getPassThruData() {
        return passThruData;
    }

    public void setPassThruData(String passThruData) {
        this.passThruData = passThruData;
    }
}
