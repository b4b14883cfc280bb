/*
 * Plain holder of four nullable strings, set one by one with no checks. CspAggregationModel joins
 * appid, module and component into its aggregate key. CspAggregateEvent writes all four fields to
 * JSON and reads them back, turning absent fields into null.
 */
package com.zenrivio.csp.internal.base.telemetry;

/**
 * Where a telemetry session comes from: app id, module, component and code location.
 */
public class CspTelemetryOrigin {

    private String appid;
    private String module;
    private String component;
    private String location;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
