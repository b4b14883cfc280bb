package standin;

/** The stand-in's policy service routes. */
final class Policy {

    private Policy() {
    }

    static void register(StandInServer server) {
    }
}
