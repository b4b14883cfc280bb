/*
 * Forwards SollaTroManager calls to the implementation registered under "mfe.sollatro" in
 * Framework. The first implementation found is cached in a static field, so later instances skip
 * the lookup. Without an implementation, calls fall back to a DummySollaTro and to reporting no
 * lock.
 */
package com.zenrivio.android.sollatro;

import android.content.Context;

import com.zenrivio.android.debug.CompositeLogTree;

import framework.Framework;

public final class SollaTroManagerDelegate implements sollatro.SollaTroManager {

    public volatile static sollatro.SollaTroManager sharedDelegate;

    public sollatro.SollaTroManager delegate;

    public SollaTroManagerDelegate(Context context) {
        // A failed lookup leaves sharedDelegate null, so every new instance calls findDelegable
        // again.
        if (delegate == null) {
            delegate = sharedDelegate;

            if (delegate == null)
            {
                delegate = (sollatro.SollaTroManager) Framework.getInstance(context).findDelegable(
                        "mfe.sollatro");
                if (delegate != null) {
                    sharedDelegate = delegate;
                } else {
                    CompositeLogTree.INSTANCE.warn("SollaTroManagerDelegate", "Implementation not found.");
                }
            }
        }
    }

    @Override
    public SollaTro getSollaTro(String lockName) {
        if (delegate != null) {
            return delegate.getSollaTro(lockName);
        }

        CompositeLogTree.INSTANCE.warn("SollaTroManagerDelegate", "acquireSollaTro() returning dummy lock.");
        return new DummySollaTro ();
    }

    @Override
    public boolean isLocked() {
        if (delegate != null) {
            return delegate.isLocked();
        }

        CompositeLogTree.INSTANCE.warn("SollaTroManagerDelegate", "isHeldSollaTro() returning false.");
        return false;
    }
}
