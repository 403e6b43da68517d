package com.minevan.bubbles.death.wallpapers;

import android.app.Activity;
import android.content.pm.PackageManager;

/** Finds the theme resource an activity runs with. */
final class ThemeResolver {
    private ThemeResolver() {
    }

    /** The activity's theme from the manifest, or 0 when it has none of its own. */
    static int resolveThemeResId(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
