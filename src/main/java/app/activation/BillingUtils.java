package app.activation;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.LoggerFacade;

/*
 * Class which helps to handle purchase flow
 */
public class BillingUtils {

    private static final String TAG = "BillingUtils";

    public BillingUtils() {
    }

    /**
     * Process Purchase data by extract Purchase token, subscription period
     * and Google Play purchase related information from provided parameters.
     *
     * @param purchase purchase
     * @return returning GooglePurchaseData
     */
    public static GooglePurchaseData processPurchaseData2(Purchase purchase) {
        // Fields are filled in order. A JSONException stops at the first failing key and returns
        // the partly filled object, never null.
        GooglePurchaseData googlePurchaseData = new GooglePurchaseData();
        try {
            googlePurchaseData.setPurchaseToken(purchase.getPurchaseToken());
            googlePurchaseData.setProductId(purchase.getSkus().get(0));
            googlePurchaseData.setDeveloperPayload(purchase.getDeveloperPayload());

            final String purchaseJsonString = purchase.getDeveloperPayload();
            // The developer payload is read as JSON with the keys that buildPurchaseJson writes.
            JSONObject devPayLoadJson = new JSONObject(purchaseJsonString);
            googlePurchaseData.getSubscriptionDetails().setProvisionId(devPayLoadJson.get("provision_id").toString());
            googlePurchaseData.getSubscriptionDetails().setOrderId(devPayLoadJson.get("orderId").toString());
            googlePurchaseData.getSubscriptionDetails().setSubscriptionPeriod(BillingUtils.subscriptionPeriodDays(
                    devPayLoadJson.get("subscriptionPeriod").toString()));
            googlePurchaseData.getSubscriptionDetails().setPrice(devPayLoadJson.get("price").toString());
            googlePurchaseData.getSubscriptionDetails().setPriceCurrencyCode(devPayLoadJson.get("price_currency_code").toString());
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "processPurchaseData() googlePurchaseData: " + googlePurchaseData.toString());
            }

        } catch (JSONException e) {
            if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                LoggerFacade.debug(TAG, "processPurchaseData() JSONException: " + e);
            }
        }
        return googlePurchaseData;
    }

    /*
     *  Returns Subscription period, based on input String
     */

    /**
     * @param subscriptionPeriod google reoccurrence of payment period
     * @return subscription period in days
     *  30 = P1M - month;
     *  90 = P3M - three month;
     *  180 = P6M - six month;
     *  365 = P1Y - year;
     *  30 - null or any other period;
     */
    public static int subscriptionPeriodDays(String subscriptionPeriod) {
        // Null and unknown codes give 30 days. Matching is exact and case-sensitive, so "p1y" also
        // gives 30.
        if(subscriptionPeriod == null) {
            return 30;
        }
        switch (subscriptionPeriod){

            case "P1M":
                return 30;
            case "P3M":
                return 90;
            case "P6M":
                return 180;
            case "P1Y":
                return 365;
            default:
                return 30;
        }
    }

    /*
     * Returns price with proper exponents as per raw price
     * Ex: raw price -> $2.99 , returns -> 2.99
     *
     */

    /**
     * @param rawPriceNullable - string which contains raw price
     * @return a String representation of a raw price
     */
    public static String formatPrice(String rawPriceNullable) {
        // Keeps only digits and puts a dot before the last two: "$2.99" gives "299", then "2.99";
        // "1,234.50" gives "1234.50". With fewer than two digits the insert throws
        // StringIndexOutOfBoundsException.
        if ((rawPriceNullable == null) || TextUtils.isEmpty(rawPriceNullable)) {
            return "";
        }
        // remove all non numeric values
        rawPriceNullable = rawPriceNullable.replaceAll("[^0-9]", "");
        StringBuilder stringBuilder = new StringBuilder(rawPriceNullable);
        // append dot ".' at the required position
        stringBuilder.insert(rawPriceNullable.length() - 2, '.');
        return stringBuilder.toString();
    }

    /**
     * @param jsonString JSON array of plans
     * @return list of the plans' product id's
     */
    public static List<String> fetchPurchaseIdsFromJson2(String jsonString) {
        // Null or empty input gives an empty list. A malformed entry stops parsing, and the ids
        // read so far are kept.
        List<String> purchaseIds = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonString)) {
            JSONArray purchaseJsonArray;
            try {
                purchaseJsonArray = new JSONArray(jsonString);
                for (int i = 0; i < purchaseJsonArray.length(); i++) {
                    JSONObject purchaseJsonObject = purchaseJsonArray.getJSONObject(i);
                    purchaseIds.add(purchaseJsonObject.getString("PlanID"));
                }
            } catch (JSONException ex) {
                if (LoggerFacade.isLoggable(TAG, Log.DEBUG)) {
                    LoggerFacade.debug(TAG, "fetchPurchaseIdsFromJson(): JSONException: " + ex);
                }
            }
        }
        return purchaseIds;
    }

    /**
     * The keys match those processPurchaseData2 reads. subscriptionPeriod is written as the given
     * number, not as a period code.
     */
    public static String buildPurchaseJson(String provisionId, String orderId, int subscriptionPeriod, String price, String priceCurrencyCode) throws JSONException {
        JSONObject purchaseJsonObject = new JSONObject();
        purchaseJsonObject.put("provision_id", provisionId);
        purchaseJsonObject.put("orderId", orderId);
        purchaseJsonObject.put("subscriptionPeriod", subscriptionPeriod);
        purchaseJsonObject.put("price", price);
        purchaseJsonObject.put("price_currency_code", priceCurrencyCode);
        return purchaseJsonObject.toString();
    }
}
