/*
 * Calls loginAndReconnect on the handler's manager, passing the handler's reconnect flag as the
 * reconnect choice.
 */
package app.vpn4;

public class ReconnectRunnable implements Runnable {
    public final LogoutHandler logoutHandler;

    public ReconnectRunnable(LogoutHandler logoutHandler) {
        this.logoutHandler = logoutHandler;
    }

    @Override
    public void run() {
        logoutHandler.manager.loginAndReconnect(logoutHandler.reconnect);
    }
}
