package providers;

/**
 * A delegable that holds the providers SdkBuilder hands it.
 */
public interface ProviderHub {
}
