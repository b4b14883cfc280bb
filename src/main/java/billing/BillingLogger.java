/*
 * Builds billing log payloads from status codes, an exception or a SKU. Each method catches its
 * own failures, reports them through a2_2.k under BillingLoggerImpl.TAG, and returns null instead
 * of throwing. A null payload is harmless downstream because BillingLoggerImpl's logEvent(m7_2)
 * and logEvent(r7_2) return early on null. The static initializer ties the loading of this class
 * to the initialization of BillingLoggerService.
 */
package billing;

import com.google.android.gms.internal.play_billing.a2_2;
import com.google.android.gms.internal.play_billing.k7_2;
import com.google.android.gms.internal.play_billing.m7_2;
import com.google.android.gms.internal.play_billing.p7_2;
import com.google.android.gms.internal.play_billing.r7_2;
import com.google.android.gms.internal.play_billing.s7_2;
import com.google.android.gms.internal.play_billing.w7_2;

/** Helper class for creating play logger payloads. */
public final class BillingLogger {

    static final int defaultCode;

    static {
        // BillingLoggerService.initCode is set by a method call rather than a constant expression,
        // so the read below is not inlined. It triggers the interface's static initialization,
        // which also evaluates initFlag.
        defaultCode = 0;
        // Reading the field makes sure BillingLoggerService is initialized.
        int loggerServiceInitCode = BillingLoggerService.initCode;
    }

    /**
     * Truncates the exception class and message to 40 characters for logging.
     */
    static String truncateException(Exception exception) {
        // A null exception yields null, as does any failure inside the try block below.
        if (exception == null) {
            return null;
        }
        try {
            String exceptionClass = exception.getClass().getSimpleName();
            String exceptionMessage =
                    com.google.android.gms.internal.play_billing.u_2.b(exception.getMessage());
            String ans = exceptionClass + ":" + exceptionMessage;
            int loggerValue = a2_2.a;
            // Caps the result at 40 characters. For example, IllegalArgumentException gives a
            // 24-character class name plus the colon, so only the first 15 characters of the
            // processed message survive.
            return ans.length() > 40 ? ans.substring(0, 40) : ans;
        } catch (Throwable ignore) {
            a2_2.k(BillingLoggerImpl.TAG, "Unable to get truncated exception info", ignore);
        }
        return null;
    }

    /** Creates m7_2 with given parameters. */
    static m7_2 createLogPayload(
            int eventSpecificCode, int eventCode, com.android.billingclient.api.a_2 result) {
        // Fills a w7_2 status builder with result.b(), result.a() and eventSpecificCode, nests it
        // in a k7_2 builder that also carries eventCode, and returns the m() result as m7_2.
        try {
            k7_2 eventCodes = m7_2.I();
            s7_2 statusCodes = w7_2.I();
            statusCodes.u(result.b());
            statusCodes.t(result.a());
            statusCodes.w(eventSpecificCode);
            eventCodes.s(statusCodes);
            eventCodes.u(eventCode);
            return (m7_2) eventCodes.m();
        } catch (Exception ignore) {
            a2_2.k(BillingLoggerImpl.TAG, "Unable to create logging payload", ignore);
        }
        return null;
    }

    /** Creates m7_2 with given parameters. */
    static m7_2 createLogPayloadWithSku(
            int eventSpecificCode, int eventCode, com.android.billingclient.api.a_2 result, String sku) {
        try {
            s7_2 statusCodes = w7_2.I();
            statusCodes.u(result.b());
            statusCodes.t(result.a());
            statusCodes.w(eventSpecificCode);
            // A null sku leaves that field unset; every other field is filled just as in
            // createLogPayload.
            if (sku != null) {
                statusCodes.s(sku);
            }
            k7_2 eventCodes = m7_2.I();
            eventCodes.s(statusCodes);
            eventCodes.u(eventCode);
            return (m7_2) eventCodes.m();
        } catch (Throwable ignore) {
            a2_2.k(BillingLoggerImpl.TAG, "Unable to create logging payload", ignore);
        }
        return null;
    }

    /** Creates r7_2 with given parameters. */
    static r7_2 createStatusPayload(int statusCode) {
        try {
            // The payload carries only statusCode; an exception from the builder calls yields
            // null.
            p7_2 payloadEntity = r7_2.H();
            payloadEntity.u(statusCode);
            return (r7_2) payloadEntity.m();
        } catch (Exception ignore) {
            a2_2.k(BillingLoggerImpl.TAG, "Unable to create logging payload", ignore);
        }
        return null;
    }
}
