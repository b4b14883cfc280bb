/*
 * Sends broadcasts through a BroadcastSender found via Framework, or calls the receiver directly
 * when none is found. sendBroadcast2 forwards everything to delegate when it is set; otherwise it
 * passes receiver to ThreadUtils.runAsync along with the stored context and the intent.
 */
package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.android.debug.CompositeLogTree;

import concurrent.ThreadUtils;

import framework.Framework;

public class BroadcastManagerDelegate implements BroadcastSender {

  public static volatile BroadcastSender sharedDelegate = null;
  public BroadcastSender delegate;
  public Context context;

  public BroadcastManagerDelegate(Context context) {
    delegate = sharedDelegate;
    if (delegate == null) {
      // A failed lookup is not cached, so each new instance queries Framework again.
      delegate = (BroadcastSender) Framework.getInstance(context).findDelegable("mfe.bc");
      if (delegate != null) {
        sharedDelegate = delegate;
      }
      else {
        CompositeLogTree.INSTANCE.debug("BroadcastManagerDelegate", "Implementation not found.");
        // context is stored only on this branch because only the fallback in sendBroadcast2 reads
        // it; the application context is kept rather than the caller's.
        this.context = context.getApplicationContext();
      }
    }
  }

  @Override
  public void sendBroadcast2(final String type, final Intent intent,
      boolean bMustNetworkReady, final BroadcastReceiver receiver) {
    if (delegate != null) {
      delegate.sendBroadcast2(type, intent, bMustNetworkReady, receiver);
    }
    else {
      if (receiver != null) {
        ThreadUtils.runAsync(new Runnable() {
          @Override
          public void run() {
            receiver.onReceive(context, intent);
          }
        });
      }
      CompositeLogTree.INSTANCE.debug("BroadcastManagerDelegate", "sendBroadcast() do nothing.");
    }
  }

}
