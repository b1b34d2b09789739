// Stand-in for the Facebook Audience Network SDK (not the real one): a load succeeds at once; show() plays the ad to its end.
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener> {
    public RewardedVideoAd(Context context, String placementId) {
    }

    /**
     * Closes at once, not by the viewer.
     */
    @Override
    void playToEnd() {
        listener.onRewardedVideoCompleted();
        listener.onRewardedVideoClosed();
    }
}
