/*
 * Stand-in for the Play Billing library's BillingClient. It answers as a store on which nothing is
 * paid: it connects, lists each asked product that its catalogue holds (in the store's id order,
 * with its price), lets a purchase flow end cancelled (or disconnected once the connection has
 * ended) and owns nothing to consume.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store's catalogue: the game's nine products and their prices. */
    private static final Map<String, String> CATALOGUE = new TreeMap<>();
    static {
        String[] ids = {"bowling_dia_3000", "bowling_dia_5000", "bowling_dia_10000", "bowling_dia_30000", "bowling_dia_50000",
                "bowling_dia_100000", "bowling_conpack_10000", "bowling_conpack_30000", "bowling_conpack_50000"};
        String[] prices = {"$0.99", "$1.99", "$3.99", "$9.99", "$14.99", "$29.99", "$4.99", "$12.99", "$19.99"};
        for (int i = 0; i < ids.length; i++) CATALOGUE.put(ids[i], prices[i]);
    }

    private final PurchasesUpdatedListener listener;
    private boolean connected = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /**
     * Calls onBillingSetupFinished with OK before returning, where the library reports setup
     * later, asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        connected = true;
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (Map.Entry<String, String> product : CATALOGUE.entrySet()) {
            if (params.getSkusList().contains(product.getKey())) details.add(new SkuDetails(product.getKey(), product.getValue()));
        }
        responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Ends every flow at once as cancelled, with null purchases, both through the listener and
        // the return value, where the library opens the store's purchase screen.
        BillingResult result = result(connected ? BillingResponseCode.USER_CANCELED : BillingResponseCode.SERVICE_DISCONNECTED);
        listener.onPurchasesUpdated(result, null);
        return result;
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        // Answers ITEM_NOT_OWNED for every token, unlike the library, which consumes an owned
        // purchase.
        responseListener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }
}
