package app.util;

/**
 * Told by LocaleChangedManager when the device locale changes.
 */
public interface LocaleObserver {
	void onLocaleChanged();
}
