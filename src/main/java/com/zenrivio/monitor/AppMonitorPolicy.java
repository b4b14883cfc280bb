/*
 * Picks how the app can learn which app is in the foreground: through task access, the
 * accessibility service, process listing, or not at all. A lazily created singleton scans running
 * processes once, when it is built, to set systemProcessRunning. Each getPolicy call refreshes
 * PolicyState from TopAppUtils and MMSAccessibilityManager before choosing. Task access wins.
 * Because hasProcessAccess returns true here, the fallback is then the accessibility service if it
 * is enabled, and otherwise POLICY_UNAVAILABLE.
 */
package com.zenrivio.monitor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.text.TextUtils;

import com.zenrivio.android.debug.CompositeLogTree;

import java.util.ArrayList;
import java.util.List;

/**
 * AppMonitorPolicy class for resolving the process monitor policy
 * 
 */
public final class AppMonitorPolicy {

	/**
	 * volatile so the double-checked locking in getInstance publishes a fully built instance to
	 * other threads.
	 */
	public volatile static AppMonitorPolicy instance = null;
	public Context context;

	public enum MonitorPolicy {
		POLICY_GET_RUNNING_TASKS,
		POLICY_ACCESSIBILITY_SERVICE,
		POLICY_GET_RUNNING_PROCESSES,
		POLICY_UNAVAILABLE;
		
		public static MonitorPolicy[] all() {
		    return new MonitorPolicy[] {POLICY_GET_RUNNING_TASKS, 
		                                 POLICY_ACCESSIBILITY_SERVICE, 
		                                 POLICY_GET_RUNNING_PROCESSES,
		                                 POLICY_UNAVAILABLE
		    };
		}
	}
	
	public PolicyState state = new PolicyState();
	public List<MonitorPolicy> policies = new ArrayList<MonitorPolicy>(2);
	public MonitorPolicy policy = MonitorPolicy.POLICY_GET_RUNNING_TASKS;

	public boolean systemProcessRunning = false;
	
	/**
	 * Scans the running processes and stops at the first one named after any of the four system
	 * processes. For example, a list containing "system" sets systemProcessRunning to true and
	 * ends the loop. With a null list the flag stays false.
	 */
	public AppMonitorPolicy(Context context) {
		this.context = context.getApplicationContext();

		ActivityManager am = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<RunningAppProcessInfo> l = am.getRunningAppProcesses();
			if (l != null) {
				for (RunningAppProcessInfo pInfo : l) {
					String processName = pInfo.processName;
					CompositeLogTree.INSTANCE.debug(TAG, "processName = " + processName);
					if (TextUtils.equals(processName, MEDIA_SERVER_PROCESS)) {
	                                    systemProcessRunning = true;
	                                    break ;
					}
					else if (TextUtils.equals(processName, SYSTEM)) {
                                        systemProcessRunning = true;
                                        break ;
                                    }
					else if (TextUtils.equals(processName, "com.android.phone")) {
                                        systemProcessRunning = true;
                                        break ;
                                    }
					else if (TextUtils.equals(processName, "com.android.systemui")) {
                                        systemProcessRunning = true;
                                        break ;
                                    }
				}

			}
			CompositeLogTree.INSTANCE.debug(TAG, "is Process available = " + systemProcessRunning);	
		}
		
	}

	/**
	 * A null context yields null only while no instance exists. Once the instance is built, any
	 * context, null included, returns it, and the first caller's application context is the one
	 * kept.
	 */
	public static AppMonitorPolicy getInstance(Context context){
		if (instance == null) {
			synchronized (AppMonitorPolicy.class) {
				if (instance == null){
					if(context == null)
						return null;
					instance = new AppMonitorPolicy(context);
				}
			}
		}
		return instance;
	}

	/**
	 * MMSAccessibilityService checks this result to decide whether to add a state-change listener
	 * and whether to send its status on connect and on unbind.
	 */
	public static boolean isSupported(){
		return false;
	}
	
	/**
	 * Overwrites the single shared PolicyState, so each resolve sees current permission and
	 * settings values rather than cached ones.
	 */
	public final void refreshState() {
		boolean taskAccessAllowed = TopAppUtils.hasTaskPermissions(context);
		boolean accessibilityEnabled = MMSAccessibilityManager.getInstance(context).isAccessibilityEnabled();
		state.setTaskAccessAllowed(taskAccessAllowed);
		state.setAccessibilityEnabled(accessibilityEnabled);
	}
	
	/**
	 * Example: task access denied and accessibility enabled. The first branch fails,
	 * hasProcessAccess returns true, and the result is POLICY_ACCESSIBILITY_SERVICE. With task
	 * access allowed, the result is POLICY_GET_RUNNING_TASKS whatever the accessibility setting.
	 */
	public final MonitorPolicy resolvePolicy(){
		MonitorPolicy mPolicy = MonitorPolicy.POLICY_UNAVAILABLE;

		refreshState();
        if(state.taskAccessAllowed) {
            mPolicy = MonitorPolicy.POLICY_GET_RUNNING_TASKS;
        }
		else{
			if(!hasProcessAccess())
				mPolicy = MonitorPolicy.POLICY_GET_RUNNING_PROCESSES;
			else  if (state.accessibilityEnabled) {
				mPolicy = MonitorPolicy.POLICY_ACCESSIBILITY_SERVICE;
			}
			else{
				mPolicy = MonitorPolicy.POLICY_UNAVAILABLE;
			}
		}
		return mPolicy;
	}
	
	public boolean hasProcessAccess(){
		return true;
	}

	/**
	 * Resolves the monitor policy from the current permission state.
	 */
	public MonitorPolicy getPolicy() {
		MonitorPolicy mPolicy = resolvePolicy();
		return mPolicy;
	}

	/**
	 * Both flags are false until the first refreshState call.
	 */
	public static class PolicyState {
		public boolean taskAccessAllowed;
		public boolean accessibilityEnabled;

		public PolicyState() {
			taskAccessAllowed = false;
			accessibilityEnabled = false;
		}

		public void setAccessibilityEnabled(boolean enabled) {
			this.accessibilityEnabled = enabled;
		}

		public void setTaskAccessAllowed(boolean taskAccessAllowed) {
			this.taskAccessAllowed = taskAccessAllowed;
		}

	}
	
	private static final String TAG = "AppMonitorPolicy";
	private static final String MEDIA_SERVER_PROCESS = "android.process.media";
	private static final String SYSTEM = "system";

}
