/*
 * Keeps one process-wide registry of locale observers. When told the locale changed, it notifies
 * them all in a TaskRunner task rather than on the calling thread.
 */
package app.util;

import android.content.Context;
import android.content.Intent;

import app.diagnostics.NamedRunnable;

import com.zenrivio.android.debug.CompositeLogTree;

import util.ObjectCache;
import util.ObserverList;
import concurrent.TaskRunner;

public final class LocaleChangedManager {
	public volatile static LocaleChangedManager instance;
	public final ObserverList<LocaleObserver> observers = new ObjectCache<>();

	public LocaleChangedManager(Context context) {
	}

	public static LocaleChangedManager getInstance(Context context) {
		// Double-checked locking on the volatile field creates only one instance; the context
		// passed on later calls is not used.
		if (instance == null) {
			synchronized (LocaleChangedManager.class) {
				if (instance == null)
					instance = new LocaleChangedManager(context);
			}
		}
		return instance;
	}

	public final void notifyObservers() {
		for (final LocaleObserver observer : observers.getAll()) {
			try {
				observer.onLocaleChanged();
			} catch (Exception ex) {
				CompositeLogTree.INSTANCE.warnWithThrowable("LocaleChangedManager", ex, "notifyObservers()");
			}
		}
	}

	public final void onLocaleChanged(Intent intent) {
		// With no observers no task is queued, and the intent is never read.
		if (observers.size() > 0) {
			TaskRunner.execute(new NamedRunnable("LocaleChangedManager", "locale_changed") {
				@Override
				public void run() {
					notifyObservers();
				}
			});
		}
	}
}
