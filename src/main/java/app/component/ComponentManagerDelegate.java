/*
 * Forwards component lookups to a manager that Framework finds under ComponentManagerImpl.NAME.
 * The first manager found is cached in the static instance field, so later delegates reuse it and
 * skip the lookup. If none is found, the constructor logs a warning, and getComponent logs again
 * and returns null.
 */
package app.component;

import android.content.Context;

import com.zenrivio.android.debug.CompositeLogTree;

import framework.Framework;

public class ComponentManagerDelegate implements ComponentManager {

    static public volatile ComponentManager instance;
    public ComponentManager delegate;

    public ComponentManagerDelegate(Context context){
        if ((delegate = instance) == null) {
            delegate = (ComponentManager) Framework.getInstance(context)
                    .findDelegable(ComponentManagerImpl.NAME);
            if (delegate != null) {
                instance = delegate;
            } else {
                CompositeLogTree.INSTANCE.warn("ComponentManagerDelegate", "Implementation not found.");
            }
        }
    }

    @Override
    public Component getComponent(String name) {
        if (delegate != null) {
            return delegate.getComponent(name);
        }
        CompositeLogTree.INSTANCE.warn("ComponentManagerDelegate", "Returning null Component");
        return null;
    }
}
