// Stand-in for Google Play Billing 1.x's BillingClient. There is no Play Store here, so nothing is
// ever bought: setup succeeds, the store offers whatever product is asked for (with no price), a
// purchase flow ends with the user not buying, and queryPurchases lists only what a test recorded
// itself with recordPurchase. Listener calls arrive on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final List<Purchase> PURCHASES = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For a test's own use only: records a purchase that queryPurchases(skuType) will list. */
    public static void recordPurchase(String skuType, String sku) {
        PURCHASES.add(new Purchase(skuType, sku));
    }

    /** For a test's own use only: forgets every recorded purchase. */
    public static void clearPurchases() {
        PURCHASES.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : PURCHASES) {
            if (purchase.getSkuType().equals(skuType)) found.add(purchase);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) details.add(new SkuDetails(sku, params.getSkuType()));
        post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }

    /** The flow opens and the user leaves it without buying. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
        return BillingResponse.OK;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Unlike the library, whose build() throws when no listener is set, this builds a
            // client with a null listener.
            return new BillingClient(listener);
        }
    }
}
