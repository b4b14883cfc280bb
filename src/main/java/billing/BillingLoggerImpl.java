/*
 * Sends billing log payloads through one EventLogger, each wrapped in a y8_2 together with the
 * current client info h8_2. Every single-argument logEvent overload starts a fresh w8_2, sets
 * clientInfo and the payload, and logs the m() result. Any Throwable is caught and reported
 * through a2_2.k, so logging never throws to callers. The two-argument overloads first replace
 * clientInfo with a copy carrying errorCode and then delegate, so that code also travels with
 * every later event from this instance.
 */
package billing;

import android.content.Context;

import com.google.android.gms.internal.play_billing.a2_2;
import com.google.android.gms.internal.play_billing.e9_2;
import com.google.android.gms.internal.play_billing.f8_2;
import com.google.android.gms.internal.play_billing.h8_2;
import com.google.android.gms.internal.play_billing.i9_2;
import com.google.android.gms.internal.play_billing.m7_2;
import com.google.android.gms.internal.play_billing.r7_2;
import com.google.android.gms.internal.play_billing.w8_2;
import com.google.android.gms.internal.play_billing.y8_2;
import com.google.android.gms.internal.play_billing.z7_2;

/** Wrapper of billing system for logging. */
public final class BillingLoggerImpl implements BillingLoggerService {

    static final String TAG = "BillingLogger";

    /**
     * Created once per instance from the Context and reused for every event.
     */
    private final EventLogger eventLogger;

    /**
     * Not final: the errorCode overloads replace it, and the new value is attached to every event
     * logged afterwards.
     */
    private h8_2 clientInfo;

    public BillingLoggerImpl(Context context, h8_2 info) {
        this.eventLogger = new EventLogger(context);
        this.clientInfo = info;
    }

    @Override
    public void logEvent(z7_2 stats) {
        try {
            w8_2 wrapper = y8_2.K();
            wrapper.w(clientInfo);
            wrapper.u(stats);
            eventLogger.log((y8_2) wrapper.m());
        } catch (Throwable ignored) {
            a2_2.k(TAG, "Unable to log.", ignored);
        }
    }

    @Override
    public void logEvent(i9_2 stats) {
        // Null payloads are dropped silently here, as in the m7_2 and r7_2 overloads; the z7_2 and
        // e9_2 overloads have no such check.
        if (stats == null) {
            return;
        }
        try {
            w8_2 wrapper = y8_2.K();
            wrapper.w(clientInfo);
            wrapper.y(stats);
            eventLogger.log((y8_2) wrapper.m());
        } catch (Throwable ignored) {
            a2_2.k(TAG, "Unable to log.", ignored);
        }
    }

    @Override
    public void logEvent(e9_2 stats) {
        try {
            EventLogger eventLogger = this.eventLogger;
            w8_2 wrapper = y8_2.K();
            wrapper.w(clientInfo);
            wrapper.x(stats);
            eventLogger.log((y8_2) wrapper.m());
        } catch (Throwable ignored) {
            a2_2.k(TAG, "Unable to log.", ignored);
        }
    }

    @Override
    public void logEvent(m7_2 stats) {
        if (stats == null) {
            return;
        }
        try {
            w8_2 wrapper = y8_2.K();
            wrapper.w(clientInfo);
            wrapper.s(stats);
            eventLogger.log((y8_2) wrapper.m());
        } catch (Throwable ignored) {
            a2_2.k(TAG, "Unable to log.", ignored);
        }
    }

    @Override
    public void logEvent(m7_2 entity, int errorCode) {
        try {
            // Rebuilds clientInfo with errorCode before delegating, so the delegated logEvent
            // already wraps the updated info. If anything throws before the assignment, clientInfo
            // keeps its old value and nothing is logged.
            f8_2 clientInfoBuilder = (f8_2) clientInfo.q();
            // Update the client info with the given code.
            clientInfoBuilder.s(errorCode);
            clientInfo = (h8_2) clientInfoBuilder.m();
            // Resolves to logEvent(m7_2), so a null entity is dropped there even though clientInfo
            // has already been updated.
            logEvent(entity);
        } catch (Throwable ignored) {
            a2_2.k(TAG, "Unable to log.", ignored);
        }
    }

    @Override
    public void logEvent(r7_2 entity, int errorCode) {
        try {
            f8_2 clientInfoBuilder = (f8_2) clientInfo.q();
            // Update the client info with the given code.
            clientInfoBuilder.s(errorCode);
            clientInfo = (h8_2) clientInfoBuilder.m();
            // Resolves to logEvent(r7_2); with a null entity the new code still persists in
            // clientInfo, but no event is sent.
            logEvent(entity);
        } catch (Throwable ignored) {
            a2_2.k(TAG, "Unable to log.", ignored);
        }
    }

    @Override
    public void logEvent(r7_2 statusEntity) {
        if (statusEntity == null) {
            return;
        }
        try {
            w8_2 wrapper = y8_2.K();
            wrapper.w(clientInfo);
            wrapper.t(statusEntity);
            eventLogger.log((y8_2) wrapper.m());
        } catch (Throwable ignored) {
            a2_2.k(TAG, "Unable to log.", ignored);
        }
    }
}
