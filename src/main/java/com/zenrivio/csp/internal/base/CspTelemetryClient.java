/*
 * Telemetry client that queues sessions and processes them on a single-thread executor. Each
 * session's function call and raw events go to a CspEventHandler backed by a CspAggregationModel.
 * The constructor builds the queue and executor, then calls init, and stores the result in
 * running, which gates post and deinit. post pushes a session and submits the drain runnable. Each
 * run drains until the queue is empty, so one run may handle sessions pushed for other submissions
 * while a later run finds nothing. upload and syncMemoryItems delegate to the aggregation model.
 */
package com.zenrivio.csp.internal.base;

import android.content.Context;

import com.zenrivio.csp.internal.base.eventdispatcher.IEventDispatcher;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.telemetry.CspAggregationModel;
import com.zenrivio.csp.internal.base.telemetry.CspEventHandler;
import com.zenrivio.csp.internal.base.telemetry.CspTelemetryRawEvent;
import com.zenrivio.csp.internal.base.telemetry.CspTelemetrySession;
import com.zenrivio.csp.internal.base.telemetry.ITelemetry;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

class CspTelemetryClient implements ITelemetry {
    private static final String TAG = "CspTelemetryClient";
    /**
     * One worker thread, so this client never calls the event handler from two threads at once.
     */
    private static final int MAX_THREAD_POOL_SIZE = 1;

    private Context mContext;
    private IEventDispatcher eventDispatcher;
    private CspEventHandler eventHandler;
    private CspAggregationModel aggregationModel;
    private Deque<CspTelemetrySession> queuedSessions;
    private ExecutorService executorService;
    private AtomicBoolean running;

    /**
     * push and pop both work at the head of the ArrayDeque, so queued sessions are handled newest
     * first: after pushing A then B, the drain handles B before A. Only the pop is synchronized;
     * handling happens outside the lock, so post is not blocked during it.
     */
    Runnable PostRunnable = new Runnable() {
        @Override
        public void run() {
            while(true) {

                CspTelemetrySession cSession;
                synchronized (queuedSessions) {
                    if(queuedSessions.isEmpty()) break;
                    cSession = queuedSessions.pop();
                }

                if(cSession == null) continue;

                eventHandler.onHandleFunctionCall(cSession.getOrigin(), cSession.getFunctionCall());

                for(CspTelemetryRawEvent event: cSession.getEvents())
                    eventHandler.onHandleRawEvent(cSession.getOrigin(), event);

            }
        }
    };

    public CspTelemetryClient(Context mContext,
                              IEventDispatcher eventDispatcher) {
        this.running = new AtomicBoolean(false);
        this.mContext = mContext;
        this.eventDispatcher = eventDispatcher;
        this.queuedSessions = new ArrayDeque<>();
        this.executorService = Executors.newFixedThreadPool(MAX_THREAD_POOL_SIZE);

        // init always returns true, so running is true after construction; an exception in init
        // propagates out of the constructor instead.
        boolean res = init();

        running.set(res);
    }

    @Override
    public boolean init() {
        aggregationModel = getCspAggregationModel();
        aggregationModel.init();

        eventHandler = getCspEventHandler(mContext, aggregationModel);
        eventHandler.load(this.eventDispatcher);

        return true;
    }

    @Override
    public boolean deinit() {
        // Clears pending sessions under the queue lock, then shuts the executor down; drain runs
        // already started still finish.
        if(running.get()) {
            aggregationModel.deInit();
            eventHandler.unload();
            synchronized (queuedSessions) {
                queuedSessions.clear();
            }
            if(executorService != null && !executorService.isShutdown())
                executorService.shutdown();
        } else return false;

        return true;
    }

    @Override
    public boolean post(CspTelemetrySession session) {
        if(running.get()) {
            synchronized (queuedSessions) {
                queuedSessions.push(session);
            }
            // Once the executor is shut down, the session stays queued and nothing new is
            // submitted.
            if(executorService != null
                    && !executorService.isShutdown())
                executorService.submit(PostRunnable);
        } else return false;

        return true;
    }

    @Override
    public boolean upload() {
        Tracer.i(TAG, "uploadinng telemtry store events");
        return aggregationModel.upload();
    }

    @Override
    public boolean syncMemoryItems() {
        Tracer.i(TAG, "Syncing memory items to DB");
        return aggregationModel.syncMemoryItemToDB();
    }

    /**
     * Called from init; a subclass can override this and the method below to supply a different
     * model or handler.
     */
    public CspAggregationModel getCspAggregationModel() {
        return new CspAggregationModel(mContext);
    }

    public CspEventHandler getCspEventHandler(Context context, CspAggregationModel aggrModel) {
        return new CspEventHandler(context, aggrModel);
    }

}
