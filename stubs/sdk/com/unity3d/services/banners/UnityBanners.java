// Stand-in for Unity Ads banners (not the real SDK): a banner load asks for nothing and shows nothing.
package com.unity3d.services.banners;

import android.app.Activity;

import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {
    public static void setBannerPosition(BannerPosition position) {
    }

    public static void loadBanner(Activity activity, String placement) {
    }
}
