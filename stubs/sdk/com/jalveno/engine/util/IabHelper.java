// Stand-in for the in-app billing helper (not the real store): unpaid unless a test has set a purchase; consume succeeds.
package com.jalveno.engine.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    public interface OnConsumeListener {
    }

    public interface OnInventoryQueryListener {
        void onInventoryQueryFinished(IabResult result, Purchase purchase);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(Purchase purchase, IabResult result);
    }

    private final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private boolean disposed = false;

    public IabHelper(Context context) {
    }

    // only a test's own call sets a purchase
    public void setPurchase(Purchase purchase) {
        owned.put(purchase.getSku(), purchase);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnInventoryQueryListener listener, String extraData) {
        if (disposed) {
            throw new IllegalStateException("billing helper disposed");
        }
        Purchase purchase = owned.get(sku);
        listener.onInventoryQueryFinished(new IabResult(purchase != null), purchase);
    }

    public void consumeAsync(Purchase purchase, OnPurchaseFinishedListener listener) {
        owned.remove(purchase.getSku());
        listener.onPurchaseFinished(purchase, new IabResult(true));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }
}
