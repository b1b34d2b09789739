// Stand-in for the in-app billing helper (not the real store): unpaid unless a test has set a purchase; consume succeeds.
package com.jalveno.engine.util;

public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
