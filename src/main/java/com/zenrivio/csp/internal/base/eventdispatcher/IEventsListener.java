/*
 * Callback that receives each dispatched event's packet and the registration's context.
 */
package com.zenrivio.csp.internal.base.eventdispatcher;

public interface IEventsListener {

    boolean onNewEvent(CspEventPacket eventPacket, CspEventContext eventContext);
}
