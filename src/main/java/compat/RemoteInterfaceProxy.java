/*
 * Client side of a Binder interface: newRequestParcel starts a request with the interface token
 * that InterfaceStub checks, and one of three transact methods sends it. Each of them recycles the
 * request in finally, so callers must not reuse it.
 */
package compat;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class RemoteInterfaceProxy implements IInterface {
  public final String descriptor;
  public final IBinder binder;

  public RemoteInterfaceProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    this.descriptor = descriptor;
  }

  @Override
  public final IBinder asBinder() {
    return binder;
  }

  public final Parcel newRequestParcel() {
    Parcel data = Parcel.obtain();
    data.writeInterfaceToken(descriptor);
    return data;
  }

  // Always sends transaction code 1; the method argument is not used.
  public final void transactOneWay(int method, Parcel data) throws RemoteException {
    try {
      binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
    } finally {
      data.recycle();
    }
  }

  // Always sends transaction code 2; the method argument is not used.
  public final Parcel transactForReply(int method, Parcel data) throws RemoteException {
    // The caller owns the returned reply and must recycle it. readException rethrows an exception
    // the remote side wrote, and on a RuntimeException the reply is recycled before rethrowing.
    Parcel reply = Parcel.obtain();
    try {
      binder.transact(2, data, reply, 0);
      reply.readException();
      return reply;
    } catch (RuntimeException e) {
      reply.recycle();
      throw e;
    } finally {
      data.recycle();
    }
  }

  /**
   * Sends methodId as the code and waits; the response is recycled here, so only a remote
   * exception reaches the caller, never reply data.
   */
  public final void transact(int methodId, Parcel request) throws RemoteException {
    Parcel response = Parcel.obtain();
    try {
      binder.transact(methodId, request, response, 0);
      response.readException();
    } finally {
      request.recycle();
      response.recycle();
    }
  }
}
