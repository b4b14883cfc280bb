package billing;

import com.google.android.gms.internal.play_billing.e9_2;
import com.google.android.gms.internal.play_billing.i9_2;
import com.google.android.gms.internal.play_billing.m7_2;
import com.google.android.gms.internal.play_billing.r7_2;
import com.google.android.gms.internal.play_billing.z7_2;
import com.google.android.gms.internal.play_billing.zzcr;
import com.google.android.gms.internal.play_billing.zzkn;

/**
 * Interface for logging billing events.
 */
public interface BillingLoggerService {

    /**
     * Set by a method call rather than a constant, so reading it, as BillingLogger's static block
     * does, initializes this interface and runs createInitFlag once.
     */
    static final int initCode = createInitCode();

    static final boolean initFlag = createInitFlag();

    private static int createInitCode() {
        int defaultCode = 0;
        return defaultCode;
    }

    // Evaluated once when the interface is initialized.
    private static boolean createInitFlag() {
        // Each action string is passed immediately before the zzkn constant of the same name; keep
        // that pairing when changing the list.
        String flag1 = "com.android.vending.billing.PURCHASES_UPDATED";
        zzkn flag2 = zzkn.PURCHASES_UPDATED_ACTION;
        String flag3 = "com.android.vending.billing.LOCAL_BROADCAST_PURCHASES_UPDATED";
        zzkn flag4 = zzkn.LOCAL_PURCHASES_UPDATED_ACTION;
        String flag5 = "com.android.vending.billing.ALTERNATIVE_BILLING";
        zzkn flag6 = zzkn.ALTERNATIVE_BILLING_ACTION;
        zzcr.d(flag1, flag2, flag3, flag4, flag5, flag6);
        // Always true; reaching here means zzcr.d returned without throwing.
        return true;
    }

    /** Logs the given stats. */
    void logEvent(z7_2 stats);

    /** Logs the given stats. */
    void logEvent(i9_2 stats);

    /** Logs the given stats. */
    void logEvent(e9_2 stats);

    /** Logs the given stats. */
    void logEvent(m7_2 stats);

    /** Logs the given stats together with an error code. */
    void logEvent(m7_2 stats, int errorCode);

    /** Logs the given stats together with an error code. */
    void logEvent(r7_2 stats, int errorCode);

    /** Logs the given status entity. */
    void logEvent(r7_2 statusEntity);
}
