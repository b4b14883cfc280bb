/*
 * Base for Binder services. The constructor registers this object as the local interface for
 * descriptor. onTransact lets Binder handle system codes above LAST_CALL_TRANSACTION, checks the
 * interface token on user codes, and then passes the call to handleRequest.
 */
package compat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import androidx.annotation.Nullable;

public class InterfaceStub extends Binder implements IInterface {

    public InterfaceStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            // A system code that Binder does not handle falls through to handleRequest without a
            // token check.
            if (super.onTransact(code, data, reply, flags))
                return true;
        }
        else {
            // enforceInterface throws SecurityException when the request's token differs from the
            // descriptor.
            data.enforceInterface(getInterfaceDescriptor());
        }
        return handleRequest(code, data, reply, flags);
    }

    public boolean handleRequest(int code, Parcel data, @Nullable Parcel reply, int flags) throws RemoteException {
        throw null;
    }

}
