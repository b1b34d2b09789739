// Stand-in for Unity Ads banners (not the real SDK): a banner load asks for nothing and shows nothing.
package com.unity3d.services.banners.view;

public enum BannerPosition {
    /**
     * Only one position here; the real enum has more.
     */
    BOTTOM_LEFT
}
