/*
 * Defines a Binder interface through which a caller starts and stops a VPN, sets a hold state and
 * switches logging, all as calls with no reply. startVpn carries a typed VpnServerItem list, a
 * string, an optional Bundle and an IVpnCallback binder, so the receiving side can report back
 * through IVpnCallback.Stub.asInterface. The Proxy marshals arguments in a fixed order, and
 * onTransact reads them back in the same order; changing one side alone corrupts every later
 * field. A transact that returns false falls back to the shared default implementation when one is
 * set.
 */
package com.lanrinor.pub.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IVpnConnectionManager extends IInterface {
    void setHold(boolean z) throws RemoteException;

    void startVpn(List<VpnServerItem> list, String str, Bundle bundle, IVpnCallback iVpnCallback) throws RemoteException;

    void stopVpn() throws RemoteException;

    void updateLoggingEnabled(boolean z) throws RemoteException;

    /**
     * All four calls do nothing, and asBinder returns null.
     */
    public static class Default implements IVpnConnectionManager {
        public void startVpn(List<VpnServerItem> list, String str, Bundle bundle, IVpnCallback callback) throws RemoteException {
        }

        public void setHold(boolean state) throws RemoteException {
        }

        public void stopVpn() throws RemoteException {
        }

        public void updateLoggingEnabled(boolean enabled) throws RemoteException {
        }

        public IBinder asBinder() {
            return null;
        }
    }

    public static abstract class Stub extends Binder implements IVpnConnectionManager {
        /**
         * Codes 1 to 4 are shared by the Proxy's transact calls and the branches in onTransact,
         * and must stay aligned.
         */
        static final int TRANSACTION_setHold = 2;
        static final int TRANSACTION_startVpn = 1;
        static final int TRANSACTION_stopVpn = 3;
        static final int TRANSACTION_updateLoggingEnabled = 4;
        private static final String DESCRIPTOR = "com.lanrinor.pub.aidl.IVpnConnectionManager";

        public static class Proxy implements IVpnConnectionManager {
            public static IVpnConnectionManager sDefaultImpl;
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

            public void startVpn(List<VpnServerItem> vpnServerItems, String account, Bundle profilePrefs, IVpnCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The write order is the wire format: list, string, presence flag, then the
                    // Bundle if present, then the callback binder. onTransact reads the fields in
                    // exactly this order.
                    _data.writeTypedList(vpnServerItems);
                    _data.writeString(account);
                    // A leading int says whether a Bundle follows. A 0 means null, so the receiver
                    // gets null rather than an empty Bundle.
                    if (profilePrefs != null) {
                        _data.writeInt(1);
                        profilePrefs.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder, which asInterface on the receiving
                    // side turns back into null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flag 1 with no reply parcel means nothing is returned. A false result
                    // replays the call on the default implementation, if one is set.
                    if (this.mRemote.transact(1, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().startVpn(vpnServerItems, account, profilePrefs, callback);
                } finally {
                    _data.recycle();
                }
            }

            public void setHold(boolean state) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The boolean travels as an int, and the receiver treats any nonzero value as
                    // true.
                    _data.writeInt(state ? 1 : 0);
                    if (this.mRemote.transact(2, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().setHold(state);
                } finally {
                    _data.recycle();
                }
            }

            public void stopVpn() throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // stopVpn sends only the interface token, with no arguments.
                    if (this.mRemote.transact(3, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().stopVpn();
                } finally {
                    _data.recycle();
                }
            }

            public void updateLoggingEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(enabled ? 1 : 0);
                    if (this.mRemote.transact(4, _data, null, 1) || Stub.getDefaultImpl() == null) {
                        return;
                    }
                    Stub.getDefaultImpl().updateLoggingEnabled(enabled);
                } finally {
                    _data.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVpnConnectionManager asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IVpnConnectionManager)) {
                return new Proxy(obj);
            }
            return (IVpnConnectionManager) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                // Rebuilds the list through VpnServerItem.CREATOR, which must mirror
                // writeTypedList on the Proxy side.
                List<VpnServerItem> _arg0 = data.createTypedArrayList(VpnServerItem.CREATOR);
                String _arg1 = data.readString();
                // Example: a Proxy call with profilePrefs null writes 0, so readInt returns 0 and
                // _arg2 becomes null without any Bundle being read.
                Bundle _arg2 = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // The callback binder is wrapped by IVpnCallback.Stub.asInterface, which gives the
                // local Stub inside this process or a Proxy otherwise.
                startVpn(_arg0, _arg1, _arg2, IVpnCallback.Stub.asInterface(data.readStrongBinder()));
                return true;
            } else if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                setHold(data.readInt() != 0);
                return true;
            } else if (code == 3) {
                data.enforceInterface(DESCRIPTOR);
                stopVpn();
                return true;
            } else if (code == 4) {
                data.enforceInterface(DESCRIPTOR);
                updateLoggingEnabled(data.readInt() != 0);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * The first non-null implementation wins, and later calls return false without replacing
         * it.
         */
        public static boolean setDefaultImpl(IVpnConnectionManager impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IVpnConnectionManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
