// Stand-in for the Facebook Audience Network SDK (not the real one): a load succeeds at once; show() plays the ad to its end.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
