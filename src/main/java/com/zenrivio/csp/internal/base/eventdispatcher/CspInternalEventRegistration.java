/*
 * Bundles what an in-process subscriber registers: the event it wants (identity), the listener to
 * call, and the context passed back with each event. CspEventDispatcher matches on the identity's
 * event app id and event id.
 */
package com.zenrivio.csp.internal.base.eventdispatcher;

public class CspInternalEventRegistration {

    private CspEventContext context;
    private CspEventIdentity identity;
    private IEventsListener listener;

    public CspEventContext getContext() {
        return context;
    }

    public CspEventIdentity getIdentity() {
        return identity;
    }

    public IEventsListener getListener() {
        return listener;
    }

    public void setContext(CspEventContext context) {
        this.context = context;
    }

    public void setIdentity(CspEventIdentity identity) {
        this.identity = identity;
    }

    public void setListener(IEventsListener listener) {
        this.listener = listener;
    }
}
