// Stand-in for the in-app billing v3 helper's item details (not served): the price text.
package com.android.billing.util;

public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
