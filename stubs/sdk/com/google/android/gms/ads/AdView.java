// Stand-in for the AdMob SDK (not the real one): a load succeeds at once; show() plays the ad to its end.
// The banner is a plain coloured bar of the ad size.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density));
        setMinimumHeight((int) (size.height * density));
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing; AdMob's AdView fetches an ad.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
