/*
 * Runs the CSP startup sequence as a JobScheduler job. onStartJob hands its parameters to an
 * InitializeCoreAndRunScheduler on a new thread. That thread initializes the core through
 * CspInitializer, lets the modules set up their tasks, and then asks CspTaskScheduler to run the
 * next task. Modules and tasks are touched only after initialize() returns true. Every run ends
 * with jobFinished, which asks for a reschedule unless the whole sequence completed.
 */
package com.zenrivio.csp.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;

import com.zenrivio.csp.internal.base.CspCoreService;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;

public class CspClientJobService extends JobService {
	private final String TAG = CspClientJobService.class.getSimpleName();

	@Override
	public boolean onStartJob(final JobParameters params) {
		Tracer.i(TAG, "execute next task if any");
		new Thread(new InitializeCoreAndRunScheduler(params)).start();
		// Returning true tells the system the job is still running on the spawned thread, so it
		// stays open until that thread calls jobFinished.
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Tracer.i(TAG, "onStopJob called!");
		// Returning true asks the system to reschedule the job when it is stopped before
		// jobFinished.
		return true;
	}

	public class InitializeCoreAndRunScheduler implements Runnable{
		JobParameters params;
		public InitializeCoreAndRunScheduler(JobParameters params) {
			this.params = params;
		}

		@Override
		public void run() {
			// Starts true so a false initialize() and any exception both request a retry; only a
			// completed run clears it.
			boolean needsReschedule = true;
			try {
				Context context = getApplicationContext();
				if (CspInitializer.getInstance(context).initialize()) {
					Tracer.i(TAG,
							"CspInitialization successful. Proceeding with Send module receivers to init tasks if any");
					// Send the CSP modules to init any tasks they have to
					CspCoreService.getInstance(getApplicationContext()).initModuleTask();
					Tracer.i(TAG, "initModuleTask done. Going to executeNextTask");
					// Determine if tasks should be run and then do it
					CspTaskScheduler.getInstance(getApplicationContext()).executeNextTask(getApplicationContext());
					Tracer.i(TAG,
							"ExecuteNextTask over. Leaving wake lock from onStartJob by called jobFinished");
					needsReschedule = false;
				} else {
					Tracer.i(TAG, "CspInitialization not successful. Skipping executingNextAvailable task");
				}

			} catch (Exception e) {
				needsReschedule = true;
				Tracer.e(TAG, "Exception in onHandleIntent :" + e.getMessage());
			} finally {
				// In finally, so the job is released on every path.
				jobFinished(params, needsReschedule);
			}
		}

	}
}
