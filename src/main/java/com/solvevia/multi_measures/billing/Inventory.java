package com.solvevia.multi_measures.billing;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the owned purchases and the store listings, by SKU.
 */
public class Inventory {

    Map<String, Purchase> purchases = new HashMap<>();
    Map<String, SkuDetails> skuDetails = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public void addPurchase(Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }
}
