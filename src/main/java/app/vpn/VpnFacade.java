/*
 * Registers the VPN component under the name "vpn" and serves as its own facade.
 */
package app.vpn;

import android.content.Context;

import com.zenrivio.security.ServiceFacade;

import sdk.services.BaseFacadeService;

/**
 * The VPN component of "mfe.component".
 */
public class VpnFacade extends BaseFacadeService implements ServiceFacade {

    public VpnFacade(Context context) {
        super(context);
    }

    @Override
    public ServiceFacade createFacade() {
        // Returns itself, so no separate facade object is created.
        return this;
    }

    @Override
    public void initialize() {
    }

    @Override
    public String getName() {
        return "vpn";
    }
}
