/*
 * Defines a Binder interface through which another process can push status strings and error
 * strings to this one, each as a call with no reply. A Stub subclass receives the calls in
 * onTransact and dispatches them by transaction code. asInterface gives callers either the local
 * Stub or a Proxy that writes the descriptor and one string into a Parcel. When transact returns
 * false, the Proxy replays the call on the process-wide default implementation, if one was set.
 */
package com.lanrinor.pub.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVpnCallback extends IInterface {
    void onError(String str) throws RemoteException;

    void onStatusUpdate(String str) throws RemoteException;

    /**
     * All calls do nothing, and asBinder returns null, so there is no Binder to send to another
     * process.
     */
    public static class Default implements IVpnCallback {
        public void onError(String err) throws RemoteException {
        }

        public void onStatusUpdate(String status) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IVpnCallback {
        /**
         * These codes must match the Proxy's transact calls and the branches in onTransact: 1
         * carries a status and 2 carries an error.
         */
        static final int TRANSACTION_onError = 2;
        static final int TRANSACTION_onStatusUpdate = 1;
        private static final String DESCRIPTOR = "com.lanrinor.pub.aidl.IVpnCallback";

        public static class Proxy implements IVpnCallback {
            /**
             * Shared by every Proxy of this interface and written only through setDefaultImpl,
             * which keeps the first non-null value.
             */
            public static IVpnCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void onStatusUpdate(String status) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(status);
                    // The reply parcel is null and the flag is 1, so nothing is read back. If
                    // transact returns false and a default implementation exists, the same status
                    // is delivered to it instead.
                    if (this.mRemote.transact(1, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onStatusUpdate(status);
                } finally {
                    // Recycled in finally so the pooled Parcel goes back even when transact
                    // throws.
                    _data.recycle();
                }
            }

            public void onError(String err) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(err);
                    if (this.mRemote.transact(2, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().onError(err);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVpnCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A Binder in this process yields the Stub itself, with no marshalling. Anything else,
            // including a local object of another interface, is wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IVpnCallback)) {
                return new Proxy(obj);
            }
            return (IVpnCallback) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                onStatusUpdate(data.readString());
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                onError(data.readString());
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Returns false and keeps the current value when one is already set or impl is null, so
         * the first successful call wins.
         */
        public static boolean setDefaultImpl(IVpnCallback impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IVpnCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
