/*
 * Receiver whose handleReceive passes each broadcast intent, unfiltered, to the
 * LocaleChangedManager obtained for the given context.
 */
package com.zenrivio.utils;

import android.content.Context;
import android.content.Intent;

import com.zenrivio.android.framework.PostponableReceiver;

import app.util.LocaleChangedManager;

/**
 * Forwards locale change broadcasts to the LocaleChangedManager.
 */
public final class LocaleChangedReceiver extends PostponableReceiver {

    @Override
    public void handleReceive(Context context, Intent intent) {
        LocaleChangedManager.getInstance(context).onLocaleChanged(intent);
    }

}
