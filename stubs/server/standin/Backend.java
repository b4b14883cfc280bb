package standin;

/** The stand-in's registration, backend and delete-account API routes. */
final class Backend {

    private Backend() {
    }

    static void register(StandInServer server) {
    }
}
