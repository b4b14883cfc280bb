/*
 * Singleton that runs core initialization until one attempt succeeds, and queues a silent
 * self-enrollment on each attempt. initialize takes a fair ReentrantLock and calls initializeCore
 * only while mInitialized is false. It stores the returned status, so a false result lets a later
 * call try again. Enrollment is submitted to BackgroundWorker with the network from DeviceUtils
 * and runs after initialize returns.
 */
package com.zenrivio.csp.internal.base;

import android.content.Context;

import com.zenrivio.csp.internal.base.concurrency.BackgroundWorker;
import com.zenrivio.csp.libs.logger.Tracer;
import com.zenrivio.csp.internal.base.utils.CoreUtils;
import com.zenrivio.csp.internal.base.utils.DeviceUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class CspInitializer {
    private static final String TAG = "CspInitializer";
    private static volatile CspInitializer instance = null;

    /**
     * Fair lock: threads waiting in initialize get it in arrival order.
     */
    private ReentrantLock lock = new ReentrantLock(true);
    private AtomicBoolean mInitialized = new AtomicBoolean(false);

    private Context mContext = null;

    private CspInitializer(Context context) {
        mContext = context.getApplicationContext();
    }
    public static CspInitializer getInstance(Context context) {
        if (instance == null) {
            synchronized (CspInitializer.class) {
                if (instance == null) {
                    instance = new CspInitializer(context);
                }
            }
        }
        return instance;
    }

    private synchronized boolean initializeCore() {

        Tracer.d(TAG, "InitializeCore()");
        boolean status = CoreUtils.InitializeCore(mContext);
        Tracer.i(TAG, "core initialized. status=" + status);

        // Submitted whatever the status is, so every failed attempt queues another enrollment.
        performSilentEnrollment();
        return status;
    }

    private void performSilentEnrollment() {
        Tracer.i(TAG, "Perform silent enrollment beginning");
        BackgroundWorker.submit(new Runnable() {

            @Override
            public void run() {
                Tracer.i(TAG, "Perform Silent Enrollment");
                McCSPClientImpl.getInstance(mContext).EnrollSelf(DeviceUtils.getCspNetwork(mContext));
            }
        });
    }

    public boolean getInitializedStatus() {
        return mInitialized.get();
    }
    public boolean initialize() {
        try {
            lock.lock();
            if (!mInitialized.get()) {
                mInitialized.set(initializeCore());
            }
        } catch (Exception e) {
            Tracer.e(TAG, e.getMessage());
        } finally {
            lock.unlock();
        }
        return mInitialized.get();
    }

    /**
     * Does not reset mInitialized, so a later initialize returns true without running core
     * initialization again.
     */
    public void unInitializeCore() {
        McCSPClientImpl.getInstance(mContext).UnInitializeCore();
    }

}
