// Stand-in for the in-app billing helper (not the real store): unpaid unless a test has set a purchase; consume succeeds.
package com.jalveno.engine.util;

public class IabResult {
    private final boolean success;

    public IabResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}
