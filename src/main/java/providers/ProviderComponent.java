/*
 * Collects providers under the delegable name "mfe.provider". add is its Inflater.Container entry
 * point and keeps every item, duplicates included, in arrival order.
 */
package providers;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import framework.BaseDelegable;
import inflater.Inflater;

/**
 * The "mfe.provider" delegable: keeps the providers added to it.
 */
public class ProviderComponent extends BaseDelegable implements ProviderHub, Inflater.Container {
    /**
     * A copy-on-write list lets readers iterate while items are being added.
     */
    public final List<Object> providers = new CopyOnWriteArrayList<>();

    public ProviderComponent(Context context) {
        super(context);
    }

    @Override
    public void add(Object item) {
        providers.add(item);
    }

    @Override
    public String getName() {
        return "mfe.provider";
    }
}
