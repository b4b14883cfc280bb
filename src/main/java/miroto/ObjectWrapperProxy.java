/*
 * Client-side ObjectWrapper that wraps a remote binder.
 */
package miroto;

import android.os.IBinder;

import bindercore.BaseProxy;

/**
 * Proxy for a remote ObjectWrapper.
 */
public final class ObjectWrapperProxy extends BaseProxy implements ObjectWrapper {

    /**
     * The descriptor must equal the one ObjectWrapperStub registers.
     */
    public ObjectWrapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
