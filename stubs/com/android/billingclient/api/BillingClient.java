// Stand-in for Google Play Billing (com.android.billingclient:billing, not served here): there is no store,
// so it answers unpaid: no product is offered, a purchase flow cannot start, and no purchase exists, except those
// a test records with markPurchasedForTest. Purchases are kept in the app's SharedPreferences "billing_stand_in"
// (sku -> purchase JSON). Answers reach the listeners on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private static final String PREFS = "billing_stand_in";
    private final SharedPreferences purchases;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public @interface SkuType {
        String INAPP = "inapp";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.purchases = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    // For tests only: records that the user owns sku (purchased, not yet acknowledged).
    public static void markPurchasedForTest(Context context, String sku) {
        try {
            String json = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku)
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("acknowledged", false).toString();
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(sku, json).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        main.removeCallbacksAndMessages(null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        main.post(() -> responseListener.onSkuDetailsResponse(
                new BillingResult(BillingResponseCode.OK, "No product is offered (billing stand-in)"),
                new ArrayList<SkuDetails>()));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        List<String> skus = new ArrayList<>(purchases.getAll().keySet());
        Collections.sort(skus);
        for (String sku : skus) {
            try {
                owned.add(new Purchase(purchases.getString(sku, null), ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                "Purchases are not possible here (billing stand-in)");
        if (listener != null) main.post(() -> listener.onPurchasesUpdated(result, null));
        return result;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No such purchase");
        for (String sku : purchases.getAll().keySet()) {
            try {
                JSONObject json = new JSONObject(purchases.getString(sku, null));
                if (json.getString("purchaseToken").equals(params.getPurchaseToken())) {
                    purchases.edit().putString(sku, json.put("acknowledged", true).toString()).apply();
                    result = new BillingResult(BillingResponseCode.OK, "");
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        BillingResult answer = result;
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(answer));
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
