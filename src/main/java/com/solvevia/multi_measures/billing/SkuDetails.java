/*
 * Parses one listing JSON string from the store's details answer into the SKU, price and currency
 * code that the inventory keys and shows.
 */
package com.solvevia.multi_measures.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item's listing in the store, from its JSON: productId, price and price_currency_code.
 */
public class SkuDetails {

    String sku;
    String price;
    String currencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        // productId is required, and the constructor throws JSONException without it; price and
        // currency become empty strings when absent.
        sku = o.getString("productId");
        price = o.optString("price");
        currencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }
}
