package miroto;

import android.os.IBinder;
import android.os.IInterface;

import androidx.annotation.NonNull;

import bindercore.BaseStub;

/**
 * An interface for IObjectWrapper.
 */
public interface ObjectWrapper extends IInterface {
  /**
   * The local-side implementation of ObjectWrapper.
   */
  public static abstract class ObjectWrapperStub extends BaseStub implements ObjectWrapper {

      /**
       * Create a new uninitialized instance.
       */
      public ObjectWrapperStub() {
          // This descriptor must match the proxy's and the one queried in asInterface, or
          // in-process binders are not recognized.
          super("com.google.android.gms.dynamic.IObjectWrapper");
      }

      /** Convert a Binder to a ObjectWrapper. */
      @NonNull
      public static ObjectWrapper asInterface(@NonNull IBinder binder) {
          if (binder == null) {
              return null;
          }
          // A binder in this process hands back its own stub, which is used directly; any other
          // binder is wrapped in a proxy.
          IInterface localInterface =
                  binder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
          if (localInterface instanceof ObjectWrapper) {
              return (ObjectWrapper) localInterface;
          }
          return new ObjectWrapperProxy(binder);
      }
  }
}
