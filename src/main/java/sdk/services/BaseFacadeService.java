/*
 * Base for components that hand out a ServiceFacade only when a KeyMatcher registered under
 * "mfe.qogir" reports the component's name as enabled; subclasses supply createFacade, and
 * getFacade gates it.
 */
package sdk.services;

import android.content.Context;

import com.zenrivio.android.security.ObfuscatedString;
import com.zenrivio.security.ServiceFacade;

import app.component.Component;
import features.KeyMatcher;
import framework.Delegable;
import framework.Framework;

public abstract class BaseFacadeService implements Component {

    public final Context context;

    public BaseFacadeService(Context context) {
        this.context = context.getApplicationContext();
    }

    public final Context getContext() {
        return context;
    }

    public abstract ServiceFacade createFacade();

    public final ServiceFacade getFacade() {
        if (!isAvailable())
            return null;

        return createFacade();
    }

    /**
     * Returns false when no delegable is found under that name or when the delegable is not a
     * KeyMatcher.
     */
    public boolean isAvailable() {
        boolean present = false;
        Delegable qo = Framework.getInstance(getContext()).findDelegable("mfe.qogir");
        if (qo instanceof KeyMatcher) {
            present = ((KeyMatcher) qo).matches(getName(), new ObfuscatedString("present").toString());
        }

        return present;
    }
}
