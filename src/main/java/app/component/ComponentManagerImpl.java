/*
 * Collects Components passed to addItem, its Inflater.ItemAdder callback. When initialize3 runs,
 * it initializes them in the order they were added, and getComponent finds them by name. addItem
 * calls checkInitialization(false) and getComponent calls checkInitialization(true), so each is
 * checked against the opposite initialization state.
 */
package app.component;

import android.content.Context;

import com.zenrivio.android.debug.CompositeLogTree;

import framework.BaseDelegable;

import inflater.Inflater;

import java.util.Iterator;
import java.util.LinkedList;

public class ComponentManagerImpl extends BaseDelegable implements ComponentManager, Inflater.ItemAdder<Object>{

    public static final String NAME = "mfe.component";
    public final LinkedList<Component> components = new LinkedList<>();

    public ComponentManagerImpl(Context context) {
        super(context);
    }

    @Override
    public void initialize3() {
        // Each component is initialized inside its own try, so a Throwable from one is logged and
        // the rest still run. super.initialize3 runs only after all of them.
        for (Component component : components) {
            try {
                CompositeLogTree.INSTANCE.debug("ComponentManagerImpl", "Initializing: "+component.getName());
                component.initialize();
            } catch (Throwable e) {
                CompositeLogTree.INSTANCE.warnWithThrowable("ComponentManagerImpl", e, component.getName()+" initialize failed");
            }
        }

        super.initialize3();
    }

    @Override
    public void addItem(Object obj) {
        checkInitialization(false);
        if (obj instanceof Component) {
            components.add((Component)obj);
            CompositeLogTree.INSTANCE.debug("ComponentManagerImpl", "addItem("+((Component)obj).getName()+" - "+obj);
        } else {
            // Anything that is not a Component is logged with its class and dropped.
            CompositeLogTree.INSTANCE.warn("ComponentManagerImpl", "addItem() doesn't support "+obj.getClass());
        }
    }

    @Override
    public Component getComponent(String name) {
        checkInitialization(true);
        // Search from the most recently added component backwards
        for (Iterator<Component> iter = components.descendingIterator(); iter.hasNext(); ) {
            // Duplicate names are allowed, and searching backwards makes the most recently added
            // one win: with two components named x, the second is returned. No match gives null.
            final Component c = iter.next();
            if(c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public String getName() {
        return NAME;
    }

}
