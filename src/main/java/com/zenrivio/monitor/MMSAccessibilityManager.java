/*
 * A singleton that links MMSAccessibilityService to the rest of the app. Its constructor registers
 * one listener in the service's static list. That listener passes every event and status change on
 * to this manager's own listeners through the two notify methods. isAccessibilityEnabled reads
 * secure settings to decide whether accessibility is on and whether this package's
 * MMSAccessibilityService component is among the enabled services.
 */
package com.zenrivio.monitor;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import util.ObjectCache;
import util.ObserverList;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.monitor.MMSAccessibilityService.AccessibilityEventListener;

public final class MMSAccessibilityManager {
    public Context context;
    public TextUtils.SimpleStringSplitter splitter;
    /**
     * These are the targets of the relay. Both notify methods return early when the list is empty
     * and otherwise iterate listeners.snapshot().
     */
    public final ObserverList<AccessibilityEventListener> listeners = new ObjectCache<AccessibilityEventListener>();
    public AccessibilityEventListener serviceListener;
    public String serviceComponent;

    public volatile static MMSAccessibilityManager instance = null;

    /**
     * A null context returns null even when an instance already exists. Otherwise this is
     * double-checked creation on the volatile instance field.
     */
    public static MMSAccessibilityManager getInstance(Context context){
        if(context == null)
            return null;

        if(instance == null){
            synchronized (MMSAccessibilityManager.class) {
                if (instance == null){
                    instance = new MMSAccessibilityManager(context);
                }
            }
        }
        return instance;
    }

    public MMSAccessibilityManager(Context context){
        this.context = context.getApplicationContext();
        // ENABLED_ACCESSIBILITY_SERVICES holds component names separated by colons, hence the ':'
        // splitter. It is a single field that setString resets on each isAccessibilityEnabled
        // call.
        splitter = new TextUtils.SimpleStringSplitter(':');
        // The component string has the form package/fully.qualified.ClassName, for example
        // com.example.app/com.zenrivio.monitor.MMSAccessibilityService.
        serviceComponent = this.context.getPackageName() + "/" + MMSAccessibilityService.class.getName();
        serviceListener = new AccessibilityEventListener() {
            @Override
            public void onEvent(AccessibilityEvent event) {
            	CompositeLogTree.INSTANCE.debug(TAG, "onAccessibilityEventReceived: " + event.getEventType());
                onAccessibilityEventReceived(event);
            }

            @Override
            public void onServiceStatusChanged(boolean enabled) {
            	CompositeLogTree.INSTANCE.debug(TAG, "onAccessibilityServiceStatusChanged: " + enabled);
                onAccessibilityServiceStatusChanged(enabled);
            }
        };
        // Each manager registers exactly one listener. registerListener ignores it if the same
        // listener is already present.
        MMSAccessibilityService.registerListener(serviceListener);
    }

    private void onAccessibilityEventReceived(final AccessibilityEvent event){
        notifyEventListeners(event);
    }

    private void onAccessibilityServiceStatusChanged(final boolean enabled){
        notifyServiceStatusListeners(enabled);
    }

	/**
	 * Example: ACCESSIBILITY_ENABLED is 1 and the setting is
	 * "a/.X:com.example.app/com.zenrivio.monitor.MMSAccessibilityService". The second item
	 * matches, ignoring case and surrounding spaces, so the result is true. If the flag is 0, the
	 * setting is empty or null, or any exception occurs, the result is false.
	 */
	public boolean isAccessibilityEnabled() {
        try {
            int accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            String settingValue = Settings.Secure.getString(
                    context.getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

            if (accessibilityEnabled == 1 && !TextUtils.isEmpty(settingValue)) {
                splitter.setString(settingValue.trim());
                for (String item : splitter) {
                    if(!TextUtils.isEmpty(item) && (item.trim().equalsIgnoreCase(serviceComponent))) {
                        return true;
                    }
                }
            }

        } catch (Exception e)  {
            CompositeLogTree.INSTANCE.error(TAG, "isAccessibilityEnabled() exception occurred :" + e.getMessage());
        }

        return false;
    }

    public final void notifyEventListeners(final AccessibilityEvent event){
        if (listeners.size() <= 0) {
			return;
		}
        for(AccessibilityEventListener listener : listeners.snapshot())
            listener.onEvent(event);
    }

    public final void notifyServiceStatusListeners(final boolean enabled){
        if (listeners.size() <= 0) {
			return;
		}
        for(AccessibilityEventListener listener : listeners.snapshot())
            listener.onServiceStatusChanged(enabled);
    }
    
    private final static String TAG = "MMSAccessibilityManager";
    
    
 }
