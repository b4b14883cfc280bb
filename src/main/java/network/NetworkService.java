/*
 * Registers a delegable under the name "mfe.network", with no behavior beyond BaseDelegable's.
 */
package network;

import android.content.Context;

import framework.BaseDelegable;

/**
 * The "mfe.network" delegable.
 */
public class NetworkService extends BaseDelegable {

    public NetworkService(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "mfe.network";
    }
}
