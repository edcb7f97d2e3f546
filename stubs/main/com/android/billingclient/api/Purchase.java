// Stand-in for Google Play Billing 1.x's Purchase and its PurchasesResult.
package com.android.billingclient.api;

import java.util.List;

/**
 * Holds only a SKU and its type, unlike the library's Purchase, which parses purchase JSON and a
 * signature.
 */
public class Purchase {
    private final String skuType;
    private final String sku;

    Purchase(String skuType, String sku) {
        this.skuType = skuType;
        this.sku = sku;
    }

    String getSkuType() {
        return skuType;
    }

    public String getSku() {
        return sku;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
