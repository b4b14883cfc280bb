/*
 * Token-keyed registration and removal of in-process event listeners.
 */
package com.zenrivio.csp.internal.base.eventdispatcher;

public interface IEventDispatcher {

    boolean internalRegister(CspInternalEventRegistration registration, String token);

    void internalUnregister(String token);
}
