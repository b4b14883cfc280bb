/*
 * Holds one store purchase, filled from the purchase and its developer payload plus SKU price
 * details, and is serialised to JSON with Gson for storage. Subscription fields live in an inner
 * SubscriptionDetails that is created lazily, so callers reach them through
 * getSubscriptionDetails.
 */
package app.activation;

public class GooglePurchaseData {
    public String productId        = "";
    public String purchaseToken    = "";
    /**
     * Trial length in days. It stays 0 unless setFreeTrialPeriod receives P1W.
     */
    public int freeTrialPeriod;
    public boolean autoRenewing    = false;
    public String developerPayload = "";

    public SubscriptionDetails subscriptionDetails;

    public GooglePurchaseData() {
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /**
     * Only "P1W", in any letter case, is recognised and stored as 7 days. Any other value leaves
     * the field unchanged, and a null argument throws NullPointerException.
     */
    public void setFreeTrialPeriod(String freeTrialPeriod) {
        if(freeTrialPeriod.equalsIgnoreCase("P1W")){
            this.freeTrialPeriod = 7;
        }
    }

    public void setAutoRenewing(boolean autoRenewing) {
        this.autoRenewing = autoRenewing;
    }

    public SubscriptionDetails getSubscriptionDetails() {
        // Created on first access, so callers can chain setters without checking for null.
        if (subscriptionDetails == null) {
            subscriptionDetails = new SubscriptionDetails();
        }
        return subscriptionDetails;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Reads the field directly, so getSubscriptionDetails must have run first; otherwise this
     * throws NullPointerException.
     */
    @Override
    public String toString() {
        return "GooglePurchaseData{" +
                "productId='" + productId + '\'' +
                ", purchaseToken='" + purchaseToken + '\'' +
                ", freeTrialPeriod=" + freeTrialPeriod +
                ", autoRenewing=" + autoRenewing +
                ", developerPayload='" + developerPayload + '\'' +
                ", devPayLoad='" + subscriptionDetails.toString() + '\'' +
                '}';
    }

    /**
     * A non-static inner class, so each instance belongs to the GooglePurchaseData that created
     * it.
     */
    public class SubscriptionDetails {
        public String provisionId       = "";
        public String orderId           = "";
        public String price             = "";
        public String priceCurrencyCode = "";
        /**
         * Length in days as callers compute it with BillingUtils.subscriptionPeriodDays, for
         * example 365 for P1Y.
         */
        public int subscriptionPeriod;

        public SubscriptionDetails() {
        }

        public String getProvisionId() {
            return provisionId;
        }

        public void setProvisionId(String provisionId) {
            this.provisionId = provisionId;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public int getSubscriptionPeriod() {
            return subscriptionPeriod;
        }

        public void setSubscriptionPeriod(int subscriptionPeriod) {
            this.subscriptionPeriod = subscriptionPeriod;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }

        public String getPriceCurrencyCode() {
            return priceCurrencyCode;
        }

        public void setPriceCurrencyCode(String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
        }

        @Override
        public String toString() {
            return "{" +
                    "provision_id='" + provisionId + '\'' +
                    ", orderId='" + orderId + '\'' +
                    ", price='" + price + '\'' +
                    ", price_currency_code='" + priceCurrencyCode + '\'' +
                    ", subscriptionPeriod=" + subscriptionPeriod +
                    '}';
        }
    }
}
