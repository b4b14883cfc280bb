package standin;

/** The stand-in's VPN API routes. */
final class VpnApi {

    private VpnApi() {
    }

    static void register(StandInServer server) {
    }
}
