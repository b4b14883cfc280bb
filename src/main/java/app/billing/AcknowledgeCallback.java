/*
 * Callback for the outcome of acknowledging a Play purchase.
 */
package app.billing;

public interface AcknowledgeCallback {
    void onAcknowledgeSuccessResponse(String purchaseToken, String developerPayLoad);
    void onAcknowledgeErrorResponse(int acknowledgeResponseCode);
}
