/*
 * Forwards activity starts to an ActivityStackApi implementation that is looked up once, at
 * construction, under a registry key. If none is found, calls are logged and dropped.
 */
package app.activitystack;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.android.debug.CompositeLogTree;

import framework.Framework;

/**
 * <code>ActivityStackApi</code> wrapper.
 * <p>
 * It gets instance via delegate framework.
 */
public final class ActivityStackDelegate implements ActivityStackApi {

    private static final String TAG = "ActivityStackDelegate";

    public final ActivityStackApi delegate;

    public ActivityStackDelegate(Context context) {
        // The lookup happens only here. A null result is kept, so every later call becomes a
        // logged no-op.
        delegate = (ActivityStackApi) Framework.getInstance(context).
            findDelegable("mfe.activity_stack");
        if (delegate == null) {
            CompositeLogTree.INSTANCE.debug(TAG, "Implementation not found.");
        }
    }

    @Override
  public void startActivity2(Intent intent, boolean fromrightsideOfStack) {
        if (delegate != null) {
        delegate.startActivity2(intent, fromrightsideOfStack);
        } else {
      CompositeLogTree.INSTANCE.debug(TAG, "startActivity() do nothing.");
        }
    }

}
