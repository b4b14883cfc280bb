/*
 * Handles debug-command broadcasts. onReceive applies or resets StrictMode policies on the
 * receiving thread, then hands the intent to DebugCommandTask through TaskRunner. The task logs
 * the intent and stops unless PrivilegedChecker accepts the app context. It then sets every log
 * tree and DebugEvents to the stored debuglog_enabled flag and runs each action the boolean extras
 * ask for: event flush, GC, heap dump and leak dump. Finally it forwards the same intent to every
 * receiver in the shared static receivers list.
 */
package com.zenrivio.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StrictMode;
import android.os.StrictMode.ThreadPolicy;
import android.os.StrictMode.VmPolicy;

import app.diagnostics.DebugEvents;
import app.diagnostics.LeakTracer;
import concurrent.TaskRunner;

import com.zenrivio.android.debug.CompositeLogTree;
import com.zenrivio.android.debug.LogTree;

import debugcheck.DebugFlags;
import debugcheck.PrivilegedChecker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PrivilegedReceiver extends BroadcastReceiver {

	private static final String TAG = "PrivilegedReceiver";

	/**
	 * A static list shared by all instances. dispatchToReceivers walks it on the TaskRunner
	 * thread, so changes to it must not overlap a dispatch.
	 */
	public static final ArrayList<BroadcastReceiver> receivers = new ArrayList<BroadcastReceiver>();
	
	public static String formatIntent(Intent intent) {
		return describeIntent(intent);
	}
	
	/**
	 * Builds the intent's toString, then adds "(extra = ...)" only when extras exist and are
	 * non-empty. A null intent appends as "null", and the method returns just that.
	 */
	public static String describeIntent(Intent intent) {
		final StringBuilder result = new StringBuilder();
		result.append(intent);
		
		if (intent != null) {
			BaseBundle extra = intent.getExtras();
			if (extra != null && !extra.isEmpty()) {
				result.append("(extra = ").append(extra).append(')');
			}
		}
		
		return result.toString();
	}
	
	public static void dispatchIntent(Context receiverContext, Intent intent) {
		dispatchToReceivers(receiverContext, intent);
	}
	
	/**
	 * Calls onReceive on each listed receiver directly, on the caller's thread and in list order.
	 * It does not go through the system broadcast mechanism.
	 */
	public static void dispatchToReceivers(Context receiverContext, Intent intent) {
		for (BroadcastReceiver receiver : receivers) {
			receiver.onReceive(receiverContext, intent);
		}
	}
	
	@Override
	public void onReceive(Context receiverContext, Intent intent) {
		// StrictMode changes only when this extra is present. A false value resets both policies
		// to LAX. A true value enables network detection on the current thread, with log and
		// dialog penalties, and all VM checks with logging. This runs here, ahead of the task.
		if (intent.hasExtra("mfe.debug.strictmode")) {
			final boolean enabled = intent.getBooleanExtra("mfe.debug.strictmode", false);
			ThreadPolicy threadPolicy = ThreadPolicy.LAX;
			VmPolicy vmPolicy = VmPolicy.LAX;
			if (enabled) {
				threadPolicy = new ThreadPolicy.Builder()
						.detectNetwork()
						.penaltyLog()
						.penaltyDialog()
						.build();
				vmPolicy = new VmPolicy.Builder()
						.detectAll()
						.penaltyLog()
						.build();
			}
			
			StrictMode.setThreadPolicy(threadPolicy);
			StrictMode.setVmPolicy(vmPolicy);
		}
		
		// Every other command runs on the TaskRunner thread, not on the broadcast thread.
		TaskRunner.execute(new DebugCommandTask(receiverContext, intent));
	}

	// Applies the debug commands carried by the broadcast intent.
	public static final class DebugCommandTask implements Runnable {

		public final Context appContext;
		public final Intent intent;
		
		public DebugCommandTask(Context context, Intent intent) {
			// Stores the application context so the queued task does not hold on to the receiver's
			// context.
			this.appContext = context.getApplicationContext();
			this.intent = intent;
		}
		
		@Override
		public void run() {
			CompositeLogTree.INSTANCE.debug(TAG, "Received: " + formatIntent(intent));
			
			if (!PrivilegedChecker.isPrivileged(appContext)) {
				CompositeLogTree.INSTANCE.warn(TAG, "Illegal call: " + formatIntent(intent));
				return;
			}
			
			// The logging flag comes from stored DebugFlags (key debuglog_enabled, default false),
			// not from the intent. Each accepted broadcast applies it to every log tree and to
			// DebugEvents.
			final boolean enabled = DebugFlags.isDebugEnabled(appContext, "debuglog_enabled", false);
			
			final LogTree[] logTrees = CompositeLogTree.INSTANCE.getTrees();
			if (logTrees != null && logTrees.length > 0) {
				for (LogTree lt : logTrees) {
					lt.setEnabled(enabled);
				}
				
				CompositeLogTree.INSTANCE.debug(TAG, "Set debug flag.");
			}
			
			DebugEvents.setEnabled(appContext, enabled);
			
			final Intent intent = this.intent;
			if (intent.getBooleanExtra("mfe.debug.event", false)) {
				DebugEvents.flush();
				CompositeLogTree.INSTANCE.debug(TAG, "Dumped events.");
			}
			
			if (intent.getBooleanExtra("mfe.debug.gc", false)) {
				System.gc();
				CompositeLogTree.INSTANCE.debug(TAG, "GC.");
			}
			
			if (intent.getBooleanExtra("mfe.debug.hprof", false)) {
				// The dump goes to a folder named after the package under the external storage
				// root, for example <external>/com.example.app/dump.hprof. A failed dump is logged
				// as a warning and the remaining commands still run.
				final String folder = Environment.getExternalStorageDirectory() + File.separator+appContext.getPackageName();
				new File(folder).mkdirs();
				
				final String filepath = folder + File.separator + "dump.hprof";
				
				try {
					Debug.dumpHprofData(filepath);
					CompositeLogTree.INSTANCE.debug(TAG, "Dumped Hprof data.");
				} catch (IOException e) {
					CompositeLogTree.INSTANCE.warn(TAG, "dumpHprofData()", e);
				}
			}
			
			if (intent.getBooleanExtra("mfe.debug.leak", false)) {
				LeakTracer.dumpIfEnabled();
				CompositeLogTree.INSTANCE.debug(TAG, "Dumped leaks.");
			}
			
			// Runs last, so extra receivers see the intent only after the built-in commands have
			// finished.
			dispatchIntent(appContext, intent);
		}
		
	}
	
}
