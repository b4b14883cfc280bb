/*
 * Accepts analytics events, runs them through a chain of filters and transforms, and stores each
 * one in a staging store or an upload store, then tells a frequency finder and the task scheduler
 * so uploads can be planned. The report method applies the semantics pipes itself, then either
 * stores the event in staging directly or pushes it onto a concurrent deque. A single-thread
 * executor drains that deque through PostRunnable, which calls onHandleEvent for each event. Two
 * flags control the flow: initliazed decides whether report queues or stages, and modelrunning,
 * set by init's setup thread once the pipes exist, allows the deque to be drained. Events are
 * staged when no policy exists for their app and type, and onPolicyRefresh later pulls staged
 * events for an app back into the deque.
 */
package com.zenrivio.csp.internal.base;

import android.content.Context;

import com.zenrivio.csp.internal.base.analytics.AnalyticsEvent;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.AnalyticsPolicy;
import com.zenrivio.csp.internal.base.analytics.AppUploadInfo;
import com.zenrivio.csp.internal.base.analytics.EventFormat;
import com.zenrivio.csp.internal.base.analytics.EventPolicy;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsModel;
import com.zenrivio.csp.internal.base.analytics.IAnalyticsPipe;
import com.zenrivio.csp.internal.base.analytics.db.CspStagingStore;
import com.zenrivio.csp.internal.base.analytics.db.CspUploadStore;
import com.zenrivio.csp.internal.base.analytics.pipes.filters.GeneralFilter;
import com.zenrivio.csp.internal.base.analytics.pipes.filters.ModuleFilter;
import com.zenrivio.csp.internal.base.analytics.pipes.filters.RawFilter;
import com.zenrivio.csp.internal.base.analytics.pipes.filters.RegexFilter;
import com.zenrivio.csp.internal.base.analytics.pipes.filters.SemanticsFilter;
import com.zenrivio.csp.internal.base.analytics.pipes.filters.SizeRestrictionFilter;
import com.zenrivio.csp.internal.base.analytics.pipes.transforms.RawTransform;
import com.zenrivio.csp.internal.base.analytics.pipes.transforms.SemanticsTransform;
import com.zenrivio.csp.internal.base.analytics.pipes.transforms.SizeRestrictionTransform;
import com.zenrivio.csp.internal.base.analytics.upload.AnalyticsFrequencyFinder;
import com.zenrivio.csp.internal.base.analytics.upload.AnalyticsUploadTask;
import com.zenrivio.csp.internal.base.errorexception.CspErrorInfo;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.policy.CspPolicyClientV2;
import com.zenrivio.csp.internal.base.policy.CspPolicyInfo;
import com.zenrivio.csp.internal.base.scheduler.CspTaskScheduler;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;
import com.zenrivio.csp.internal.base.utils.StringUtils;
import com.zenrivio.csp.internal.constants.BooleanMethodReturnType;
import com.zenrivio.csp.internal.constants.PolicyLookup;

import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

class AnalyticsModel extends CspComponent implements IAnalyticsModel {
	private static final String TAG = "AnalyticsModel";

	Context context = null;
	private ArrayList<IAnalyticsPipe> analyticPipes;
	private CspErrorInfo cspErrorInfo;
	/**
	 * The constructor hands this same instance to the frequency finder and the upload task;
	 * onHandleEvent reads filter policies from it and onPolicyRefresh refreshes it per app.
	 */
	AnalyticsPolicy cachedPolicy;
	AnalyticsFrequencyFinder frequencyFinder;
	AnalyticsUploadTask uploadTask;
	/**
	 * Set true only by init's setup thread after analyticPipes is built; deinit clears initliazed
	 * but leaves this flag as it is.
	 */
	private AtomicBoolean modelrunning = new AtomicBoolean(false);
	/**
	 * Chooses report's route: when true, events go to the deque, otherwise straight to the staging
	 * store.
	 */
	private AtomicBoolean initliazed = new AtomicBoolean(false);

	/**
	 * report uses push (head) but onPolicyRefresh uses add (tail), and PostRunnable pops from the
	 * head, so a newly reported event is handled first: with A pending and B reported, B is popped
	 * before A.
	 */
	private Deque<AnalyticsEvent> queuedEvents;
	/**
	 * With one thread, drains never overlap, so onHandleEvent and the shared pipe instances are
	 * used by one drain at a time; each processQueueElements call queues another drain run.
	 */
	private ExecutorService executorService;

	/**
	 * When false, init starts no setup thread, so initliazed stays false and every report goes to
	 * staging, and onPolicyRefresh returns at once.
	 */
	boolean shouldStartQueue;
	boolean doFrequencyCalculation;

	private static final int MAX_THREAD_POOL_SIZE = 1;

	/**
	 * Builds collaborators only; analyticPipes stays null until init's setup thread runs. The
	 * inherited name and module become the telemetry origin in onHandleEvent.
	 */
	public AnalyticsModel(final Context context, final boolean startQueue, final boolean frequencyCalc) {
		this.context = context;
		this.shouldStartQueue = startQueue;
		this.doFrequencyCalculation = frequencyCalc;
		queuedEvents = new ConcurrentLinkedDeque<>();
		executorService = Executors.newFixedThreadPool(MAX_THREAD_POOL_SIZE);
		cachedPolicy = new AnalyticsPolicy(context);
		frequencyFinder = new AnalyticsFrequencyFinder(context, cachedPolicy);
		uploadTask = new AnalyticsUploadTask(context, cachedPolicy);
		name = "analyticsmodel";
		module = "core";
	}

	/**
	 * List order is the order every event passes through in onHandleEvent. The semantics pair is
	 * normally already marked as applied by report or onPolicyRefresh, so onHandleEvent skips it.
	 */
	private void createAnalyticsPipes() {
		Tracer.i(TAG, "creating AnalyticsPipes");
		analyticPipes = new ArrayList<>();
		analyticPipes.add(new SemanticsFilter());
		analyticPipes.add(new SemanticsTransform());

		analyticPipes.add(new SizeRestrictionFilter());
		analyticPipes.add(new SizeRestrictionTransform());

		analyticPipes.add(new GeneralFilter());
		analyticPipes.add(new ModuleFilter());
		analyticPipes.add(new RegexFilter());
		analyticPipes.add(new RawFilter());
		analyticPipes.add(new RawTransform());
	}

	/**
	 * Returns true only when the event was written to the upload store; a missing id or type, no
	 * policy (event staged) or a blocking pipe all yield false, so PostRunnable does not pass such
	 * events to the frequency finder.
	 */
	private boolean onHandleEvent(final AnalyticsEvent event) {
		if (event == null || !StringUtils.isValidString(event.getApplicationId())
				|| !StringUtils.isValidString(event.getEventType())) {
			return false;
		}

		boolean dbStatus = false;
		CspTelemetrySessionWrap telemetry = new CspTelemetrySessionWrap();
		try {
			String appid = event.getApplicationId();
			String type = event.getEventType();

			telemetry.setOrigin(appid, module, name, "AnalyticsModel.onHandleEvent");

			EventPolicy fPolicy = cachedPolicy.getFilterPolicy(appid, type);

			// A staged event is not lost: onPolicyRefresh reads it back from staging for its app
			// once a policy refresh runs.
			if (fPolicy == null) {
				// No policy yet: keep the event in the staging store.
				new CspStagingStore(context).insert(event);
				return dbStatus;
			}

			// Run the event through the filters and transforms.
			// Move it to the upload store if no filter blocks it.
			for (IAnalyticsPipe analyticsPipe : analyticPipes) {

				// The pipe objects are shared by every event, so policy and context are reset
				// before each use.
				analyticsPipe.setEventPolicy(fPolicy);
				analyticsPipe.setContext(context);

				// The mark is set before the transform and block check run, so a blocked event
				// still carries it.
				if (event.isPipeApplied(analyticsPipe.getType())) {
					continue;
				} else {
					event.applyPipe(analyticsPipe.getType());
				}

				// The transform runs before this pipe's block check, so shouldBlock sees the
				// transformed event.
				if (analyticsPipe.canTransForm(event)) {
					analyticsPipe.applyTransform(event);
				}

				// A blocked event is dropped, stored in neither store; for the app id and type
				// compared below, only the telemetry push is skipped.
				if (analyticsPipe.shouldBlock(event)) {
					// Skip filtered event for dynamic instrumentation app id
					if (appid.equalsIgnoreCase("<CSP_INTERNAL_APP_ID>")
							&& type.equalsIgnoreCase("instru")) {
						return false;
					}

					if (telemetry != null) {
						telemetry.PUSH_NAMED("Event_Blocked_by_filter");
					}
					return false;
				}
			}

			// Move event to the upload store
			event.setEventHeader("csp_stagingtoupload",
					String.valueOf(DeviceUtils.getCurrentTime()), true);
			// The returned status becomes the method's result and decides whether PostRunnable
			// counts the event.
			dbStatus = new CspUploadStore(context).store(event);

		} finally {
			// Runs on every path past the policy lookup, including the early returns for staged
			// and blocked events.
			if (telemetry != null) {
				telemetry.report();
			}
		}
		return dbStatus;
	}

	/**
	 * Submits only after init has started the queue and the background setup has finished. Events
	 * pushed before that stay in the deque until the setup's own submission.
	 */
	private void processQueueElements() {
		if (initliazed.get() && modelrunning.get()) {
			// Once the executor is shut down, nothing is submitted and events stay in the deque.
			if (executorService != null && !executorService.isShutdown()) {
				executorService.submit(PostRunnable);
			}
		}
	}

	/**
	 * Drains until the deque is empty. Null events and events with unknown format are popped and
	 * discarded; only events stored by onHandleEvent reach the frequency finder.
	 */
	Runnable PostRunnable = new Runnable() {

		@Override
		public void run() {
			ArrayList<AnalyticsEvent> uploadEventList = new ArrayList<>();

			while (queuedEvents.size() > 0) {

				AnalyticsEvent event = queuedEvents.pop();
				if (event != null && event.getEventFormat() != EventFormat.unknown) {

					Tracer.i(TAG, "analyticsModel handling new event");
					boolean isStored = onHandleEvent(event);

					if (isStored) {
						uploadEventList.add(event);
					}

				}
			}

			// Called even with an empty list, for example when every popped event was staged or
			// blocked; the scheduler is notified only when the finder returns true.
			if (frequencyFinder.onNewEvents(uploadEventList)) {

				CspTaskScheduler.getInstance(context).notify(context);
			}
		}

	};

	/**
	 * For each app known to the policy client whose cached raw policy string is valid, calls
	 * onPolicyRefresh to move that app's staged events into the deque. Runs on the setup thread
	 * before modelrunning is set, so those events are submitted by the setup's final
	 * processQueueElements call.
	 */
	private void pullExistingAppsBackToQueue() {

		CspPolicyClientV2 policyClient = getCspPolicyClientV2(context, false, true);
		ArrayList<String> appsList = policyClient.getPolicyApps();

		CspComponent cspComponentMod = new CspComponent();
		cspComponentMod.setModule("daemon");

		policyClient.setParent(cspComponentMod);
		String appID;
		CspPolicyInfo policy;
		Tracer.i(TAG, "Before first SD call");
		String ASFFilterPolicyString = null;
		for (int i = 0; i < appsList.size(); i++) {
			appID = appsList.get(i);
			// Reset on each pass so a value from the previous app cannot trigger a refresh when
			// this app's lookup returns null.
			ASFFilterPolicyString = null;
			try {
				policy = policyClient.getRawPolicy(appID, PolicyLookup.cache);
				if (policy != null) {
					ASFFilterPolicyString = policy.getRawPolicyAsString();
				}
			} catch (Exception e) {
				Tracer.e(TAG, "CspGeneralException occurred in pullingExistingAppsBackToQueue");
				// A lookup failure skips only this app; the loop goes on with the rest.
				continue;
			}
			if (StringUtils.isValidString(ASFFilterPolicyString)) {
				Tracer.i(TAG, "Policy for appId: " + appID);
				onPolicyRefresh(appID);
			}
		}

	}

	/**
	 * Returns false only when the semantics filter blocks the event. A true result after queueing
	 * means only that the event was queued, not that it was stored.
	 */
	@Override
	public boolean report(final AnalyticsEvent eventToReport) {

		SemanticsFilter filter = getSemanticsFilter();
		if (filter.shouldBlock(eventToReport)) {
			Tracer.e(TAG, "Event blocked in semantics filter");
			return false;
		} else {
			eventToReport.applyPipe(AnalyticsPipe.SEMANTICS_FILTER);
			SemanticsTransform trnas = getSemanticsTransform();
			if (trnas.canTransForm(eventToReport)) {
				trnas.applyTransform(eventToReport);
			}
			// Marking both semantics pipes applied makes onHandleEvent skip them later, so they
			// run once per event.
			eventToReport.applyPipe(AnalyticsPipe.SEMANTICS_TRANSFORM);

			if (initliazed.get()) {
				queuedEvents.push(eventToReport);
				processQueueElements();
				return true;
			} else {
				// Queue is not running: put the event straight into the staging store
				Tracer.i(TAG, "queue service is disabled.so move to store directly");
				return getCspStagingStore(context).insert(eventToReport);
			}
		}

	}

	@Override
	public boolean upload(final AppUploadInfo appList) {
		// The wrapped value and isResult are read separately: the value gates onUploadFinish,
		// while isResult is what the caller gets.
		BooleanMethodReturnType<Boolean> status = uploadTask.upload(appList);

		// Notify Frequency Finder if upload successful only.
		if (status.getValue() != null && status.getValue()) {
			frequencyFinder.onUploadFinish(appList);
		}

		// Overwritten on every upload, so getErrorInfo reflects only the latest call.
		cspErrorInfo = uploadTask.getCspErrorInfo();

		// Return actual upload result status rather than the onUploadFinish()
		// status.
		return status.isResult();
	} // upload

	/**
	 * Refreshes the app's cached policy and frequency data, moves its staged events through the
	 * semantics pipes into the deque, then deletes them from staging.
	 */
	public void onPolicyRefresh(final String appID) {
		if (!shouldStartQueue) {
			return;
		}

		Tracer.i(TAG, "PolicyRefresh handler for appID: " + appID);
		cachedPolicy.refresh(appID);
		boolean isPolicyChanged = frequencyFinder.onPolicyRefresh(appID);

		CspStagingStore stagingstore = getCspStagingStore(context);
		ArrayList<AnalyticsEvent> events = stagingstore.getEventsForAppId(appID);
		// With no staged events the method returns here, so a changed policy does not reach the
		// scheduler notify below.
		if (events == null || events.isEmpty()) {
			Tracer.e(TAG, "No action taken as there are no events for appid: " + appID);
			return;
		}

		boolean eventPushed = false;
		for (AnalyticsEvent event : events) {
			IAnalyticsPipe semanticsFilter = getSemanticsFilter();
			if (semanticsFilter.shouldBlock(event)) {
				continue;
			}
			event.applyPipe(semanticsFilter.getType());
			IAnalyticsPipe semanticsTransforms = getSemanticsTransform();
			if (semanticsTransforms.canTransForm(event)) {
				semanticsTransforms.applyTransform(event);
			}
			event.applyPipe(semanticsTransforms.getType());
			queuedEvents.add(event);
			eventPushed = true;
		}

		// Deletes every staged event for the app, including those the semantics filter skipped
		// above, so blocked events are dropped here.
		getCspStagingStore(context).deleteEventsForAppId(appID);
		if (eventPushed) {
			processQueueElements();
		} else if (isPolicyChanged) {
			CspTaskScheduler.getInstance(context).notify(context);
		}
	}

	@Override
	public AppUploadInfo getNextAppToUpload() {
		return frequencyFinder.getNextAppToUpload();
	}

	@Override
	public ArrayList<AppUploadInfo> getAllAppsToUpload() {
		return frequencyFinder.getAllAppsToUpload();
	}

	/**
	 * Always returns true. While initliazed is true, later calls do nothing; after deinit clears
	 * it, init repeats the migration and frequency setup and starts a new setup thread that
	 * rebuilds the pipes.
	 */
	public boolean init() {
		if (!initliazed.get()) {
			CspUploadStore uploadStore = getCspUploadStore(context);
			ArrayList<AnalyticsEvent> events = uploadStore.getOldCspEvents();
			if (events != null && !events.isEmpty()) {
				Tracer.i(TAG, "Moving old version csp events back to Staging count:" + events.size());
				// Inserting before deleting means a failure between the two leaves a copy in the
				// upload store instead of losing the events.
				getCspStagingStore(context).insert(events);
				uploadStore.deleteOldCspEvents();
			}

			if (this.doFrequencyCalculation) {
				frequencyFinder.init();
			}

			if (shouldStartQueue) {
				// Set before the setup thread starts, so report queues events while the pipes are
				// still being built. modelrunning is set only after the pipes exist, which keeps
				// processQueueElements from submitting before that; the setup then submits the
				// events queued meanwhile.
				initliazed.set(true);
				new Thread(new Runnable() {
					@Override
					public void run() {
						createAnalyticsPipes();
						pullExistingAppsBackToQueue();
						modelrunning.set(true);
						processQueueElements();
					}
				}).start();
			}
			return true;
		}
		return true;
	}

	public void deinit() {
		// After this, report sends new events to staging; events already in the deque stay there.
		initliazed.set(false);
		frequencyFinder.deinit();
	}

	@Override
	public CspErrorInfo getErrorInfo() {
		return cspErrorInfo;
	}

	// --------------------- External Class Dependency-----------------------//

	public CspPolicyClientV2 getCspPolicyClientV2(final Context context, final boolean readHashPolicy,
			final boolean buildFetcher) {
		return new CspPolicyClientV2(context, readHashPolicy, buildFetcher);
	}

	public CspStagingStore getCspStagingStore(final Context context) {
		return new CspStagingStore(context);
	}

	public CspUploadStore getCspUploadStore(final Context context) {
		return new CspUploadStore(context);
	}

	/**
	 * Keeps the staging apps in order and appends upload-store apps not yet present: staging [a,
	 * b] and upload [b, c] give [a, b, c]. Duplicates inside the staging list are kept, and when
	 * both lists are null the result is empty.
	 */
	@Override
	public ArrayList<String> getUniqueApps() {
		ArrayList<String> stagingApp = new ArrayList<>();
		ArrayList<String> uploadApps = new ArrayList<>();
		ArrayList<String> mergedList = new ArrayList<>();

		stagingApp = getCspStagingStore(context).getUniqueApps();
		uploadApps = getCspUploadStore(context).getUniqueApps();

		if (stagingApp != null) {
			mergedList = stagingApp;
		}

		if (uploadApps != null) {
			for (String item : uploadApps) {
				if (!mergedList.contains(item)) {
					mergedList.add(item);
				}
			}
		}

		return mergedList;
	}

	/**
	 * A new filter on each call; unlike the shared pipes in analyticPipes, it gets no policy or
	 * context set.
	 */
	public SemanticsFilter getSemanticsFilter() {
		return new SemanticsFilter();
	}

	public SemanticsTransform getSemanticsTransform() {
		return new SemanticsTransform();
	}

}
