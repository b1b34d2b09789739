// Stand-in for the Facebook Audience Network SDK (not the real one): a load succeeds at once; show() plays the ad to its end.
package com.facebook.ads;

abstract class FullScreenAd<L extends AdListener> implements Ad {
    L listener;
    private boolean loaded = false;

    public void setAdListener(L listener) {
        this.listener = listener;
    }

    /**
     * Answers onAdLoaded synchronously; the SDK loads asynchronously.
     */
    public void loadAd() {
        loaded = true;
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void show() {
        loaded = false;
        listener.onLoggingImpression(this);
        playToEnd();
    }

    abstract void playToEnd();

    public void destroy() {
        loaded = false;
    }
}
