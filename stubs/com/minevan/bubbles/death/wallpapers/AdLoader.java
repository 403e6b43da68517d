/*
 * Stand-in for the ad service, which is not part of this project: it loads no ad and leaves the
 * ad container empty.
 */
package com.minevan.bubbles.death.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

import com.minevan.bubbles.death.wallpapers.ads.AdConfig;

public final class AdLoader {
    private AdLoader() {
    }

    public static void loadBanner(Activity activity, LinearLayout container) {
    }

    public static void loadAd(Activity activity, LinearLayout container, AdConfig config) {
    }
}
