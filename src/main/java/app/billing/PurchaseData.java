/*
 * Holds the identifiers of one purchase: product id, order id, token, signature and developer
 * payload, all set by the five-argument constructor. The no-argument constructor leaves every
 * field null, and only the token, payload and order id can be read back.
 */
package app.billing;

public class PurchaseData {
    private String sku;
    private String orderId;
    private String purchaseToken;
    private String signature;
    private String developerPayload;

    public PurchaseData(){
        
    }

    public PurchaseData(String sku, String orderId, String purchaseToken, String signature, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }
}
