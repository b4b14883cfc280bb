/*
 * Handler bound to the looper given to either constructor; mainLooper holds the main thread's
 * Looper whichever looper that is.
 */
package compat;

import android.os.Handler;
import android.os.Looper;

public class MainHandler extends Handler {

    public final Looper mainLooper = Looper.getMainLooper();

    public MainHandler(Looper looper) {
        super(looper);
    }

    public MainHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }

}
