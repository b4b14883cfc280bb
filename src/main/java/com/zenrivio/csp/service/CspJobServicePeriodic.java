/*
 * Keeps a JobScheduler job with id 198 that reschedules itself and runs CSP tasks while the
 * network is up. onStartJob checks connectivity and whether a pending job with id 185 exists. Only
 * when the device is online and that job is absent does it hand BackGroundRunnable to
 * BackgroundWorker; the runnable initializes the core, lets the modules init their tasks, executes
 * the next task and finishes the job. On both paths scheduleJob then computes the next delay from
 * the policy and two shared-preference values, and schedules this job again on a new thread.
 */
package com.zenrivio.csp.service;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.zenrivio.csp.internal.base.CspCoreService;
import com.zenrivio.csp.internal.base.CspInitializer;
import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyConfigSerializer;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;
import com.zenrivio.csp.internal.base.utils.NetworkUtils;
import com.zenrivio.csp.internal.base.utils.SharedPrefUtils;
import com.zenrivio.csp.internal.constants.PolicyLookup;

import java.util.List;

@TargetApi(21)
public class CspJobServicePeriodic extends JobService {
	private final static String TAG = CspJobServicePeriodic.class.getSimpleName();
	private final static String KEY_LAST_PERIODIC_EXECUTION_MS = "last_periodic_execution_sec";
	private final static String KEY_LAST_LATENCY_SEC = "last_periodic_latency_sec";

	/**
	 * Returns true if any pending job in the system scheduler has the given id; a null pending
	 * list counts as no match.
	 */
	private static boolean isJobExists(Context context, int jobid) {
		JobScheduler scheduler = (JobScheduler) context
				.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		List<JobInfo> jobInfos = scheduler.getAllPendingJobs();
		if (jobInfos != null) {
			for (JobInfo info : jobInfos) {
				if (info.getId() == jobid) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Does the policy lookup and the scheduling on a new thread, so the caller returns at once.
	 * With jobsIsExist true the delay restarts at the policy latency; with false it is the stored
	 * delay minus the seconds since the stored timestamp. Every call in this file passes true.
	 */
	public static void scheduleJob(Context context, boolean jobsIsExist) {
		final Context mContext = context.getApplicationContext();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				long latencyInSecondsFromPolicy = 0;
				long deadlineInSeconds = 0;
				long lastLatencyInSeconds = 0;
				long lastExecutionTimeStampInMills = 0;
				CspPolicyClientV2 client = new CspPolicyClientV2(mContext, true);
				// The lookup uses the cache, then the default. A null result leaves both latency
				// and deadline at 0, and the fallback further down handles that.
				CspPolicyInfo info = client.getSerializedPolicy("e4924ad0-c513-11e3-be43-ef8523d0c858",
						PolicyLookup.cacheThenDefault);
				if (info != null) {
					CspPolicyConfigSerializer serializer = info.getPolicy().getGeneralSettings();
					latencyInSecondsFromPolicy = serializer.getSchedulerPeriodicLatencySecs();
					deadlineInSeconds = serializer.getSchedulerPeriodicDeadlineSecs();
					if (latencyInSecondsFromPolicy <= 0) { //set manual values
						latencyInSecondsFromPolicy = 30 * 60; //half an hour
					}
					if (deadlineInSeconds <= 0) {
						deadlineInSeconds = 3600;
					}
				}
				Tracer.d(TAG, "Latency from policy =" + latencyInSecondsFromPolicy);
				// When nothing is stored yet, the last latency defaults to the policy value and
				// the timestamp to now, so the elapsed time comes out as zero.
				lastLatencyInSeconds = SharedPrefUtils.getLong(mContext, KEY_LAST_LATENCY_SEC, latencyInSecondsFromPolicy);
				lastExecutionTimeStampInMills = SharedPrefUtils.getLong(mContext, KEY_LAST_PERIODIC_EXECUTION_MS, System.currentTimeMillis());
				if (jobsIsExist) { 	//if current job executed, than use latency from policy for next schedule
					lastLatencyInSeconds = latencyInSecondsFromPolicy;
					lastExecutionTimeStampInMills = System.currentTimeMillis();
				} //otherwise use previous latency for job schedule as the job was not executed.
				Tracer.d(TAG, "last created millis:" +lastLatencyInSeconds);
				long nextMeteredTaskLatencySec = System.currentTimeMillis();
				// Example: a stored delay of 1800 s and a stored timestamp 600 s old, with
				// jobsIsExist false, give 1800 - 600 = 1200 s. With jobsIsExist true the elapsed
				// part is 0, so the result equals the policy latency.
				long previousCalculatedLatencyMilSec = lastLatencyInSeconds
						- (nextMeteredTaskLatencySec / 1000 - lastExecutionTimeStampInMills / 1000);
				Tracer.d(TAG, "Latency from previous calculation =" + previousCalculatedLatencyMilSec);
				// This catches an overdue delay (zero or negative) and a missing policy (deadline
				// still 0). Both fall back to a 1800 s delay and a 3600 s deadline.
				if (previousCalculatedLatencyMilSec <= 0 || deadlineInSeconds <= 0) {
					//if there is no policy OR policy is not proper
					previousCalculatedLatencyMilSec = 30 * 60;			//half an hour
					deadlineInSeconds = 3600;
				}
				//Save the latency and the current time as the last execution time.
				SharedPrefUtils.setLong(mContext, KEY_LAST_LATENCY_SEC, previousCalculatedLatencyMilSec);
				SharedPrefUtils.setLong(mContext, KEY_LAST_PERIODIC_EXECUTION_MS, nextMeteredTaskLatencySec);
				Tracer.d(TAG, "Scheduling next periodic job in interval :" +previousCalculatedLatencyMilSec
						+" secs, deadline :" +deadlineInSeconds +" secs");
				// JobScheduler replaces a pending job that has the same id, so each call keeps a
				// single pending periodic job for this service.
				int jobId = 198;
				ComponentName serviceName = new ComponentName(mContext, CspJobServicePeriodic.class);
				JobInfo.Builder builder = new JobInfo.Builder(jobId, serviceName);
				// Type 1 is JobInfo.NETWORK_TYPE_ANY, so the job waits for a connection unless the
				// override deadline passes first.
				builder.setRequiredNetworkType(1);
				// Both bounds are computed in seconds and converted to milliseconds here.
				builder.setMinimumLatency(previousCalculatedLatencyMilSec * 1000);
				builder.setOverrideDeadline(deadlineInSeconds * 1000);

				JobScheduler jobScheduler = (JobScheduler) mContext
						.getSystemService(Context.JOB_SCHEDULER_SERVICE);
				if(jobScheduler != null) {
					try {
						// A failure to schedule is only logged and is not retried.
						jobScheduler.schedule(builder.build());
					} catch (Exception e) {
						Tracer.e(TAG, e.getMessage());
					}
				}
			}
		};
		Thread thread = new Thread(run);
		thread.start();
	}

	@Override
	public boolean onStartJob(final JobParameters params) {
		// Stays false unless background work was handed off. It is the return value, and it
		// decides whether finally schedules the next job.
		boolean started = false;
		try {
			Tracer.i(TAG, "onStartJob called");
			boolean isNetConnected = NetworkUtils.isConnected(getApplicationContext());
			Tracer.i(TAG, "Network status in startjob = " + isNetConnected);
			if(isNetConnected) { //if network is connected then start.
				// A pending job with id 185 makes this run skip the task work; the job is still
				// rescheduled in finally.
				boolean isCspJobEverStarted = isJobExists(getApplicationContext(), 185);
				Tracer.i(TAG, "CspJob exists in system = " + isCspJobEverStarted);
				if(!isCspJobEverStarted) {
					BackGroundRunnable backGroundRunnable = new BackGroundRunnable(params);
					runOnBackground(backGroundRunnable);
					started = true;
				}
			} else {
				Tracer.i(TAG, "Network is not connected. Scheduling next job and returning..");
			}
		} catch (Exception e) {
			Tracer.e(TAG, "Exception in onStartJob :" + e.getMessage());
		} finally {
			// In finally, so the next periodic job is scheduled here on every path that starts no
			// background work, with the delay restarted from the policy.
			if (!started) {
				scheduleJob(getApplicationContext(), true);
			}
		}
		// Returning true keeps the job open until BackGroundRunnable calls jobFinished; returning
		// false ends it here.
		return started;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Tracer.d(TAG, "On stop job called");
		// Returning true asks the system to reschedule the job when it is stopped before
		// finishing.
		return true;
	}

	public void runOnBackground(Runnable run) {
		BackgroundWorker.runOnBackgroundThread(run);
	}

	public class BackGroundRunnable implements Runnable {

		private JobParameters parameters;

		public BackGroundRunnable(JobParameters param) {
			this.parameters = param;
		}

		@Override
		public void run() {
			// Starts true so a false initialize() and any exception both ask jobFinished for a
			// retry; only a completed run clears it.
			boolean reschedule = true;
			try {
				Context context = getApplicationContext();
				Tracer.d(TAG, "Initialize and execute tasks if necessary");
				if (CspInitializer.getInstance(context).initialize()) {
					Tracer.d(TAG, "Initialize successful. Executing tasks");
					CspCoreService.getInstance(getApplicationContext()).initModuleTask();
					CspTaskScheduler.getInstance(getApplicationContext()).executeNextTask(getApplicationContext());
					reschedule = false;
				}
			} catch (Exception e) {
				reschedule = true;
				Tracer.e(TAG, "Exception in executing tasks :: " + e.getMessage());
			} finally {
				Tracer.d(TAG, "Need reschedule = " + reschedule);
				CspJobServicePeriodic.this.jobFinished(parameters, reschedule);
				// After releasing the job, the next periodic run is scheduled whatever the
				// outcome, with the delay restarted from the policy latency.
				scheduleJob(getApplicationContext(), true);
			}
		}

	}
}
