/*
 * Callback pair through which RetroApi requests report an error code or a result.
 */
package app.activation;

public interface ActivationListener {
    void onError2(int error);

    void onSuccess2(Object obj);
}
