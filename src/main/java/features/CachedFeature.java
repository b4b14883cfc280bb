package features;

import android.content.Context;

import framework.BaseDelegable;

/**
 * The "mfe.qogir" delegable: answers which keys are switched on.
 */
public abstract class CachedFeature extends BaseDelegable implements KeyMatcher {

    public CachedFeature(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "mfe.qogir";
    }
}
