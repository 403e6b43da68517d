package com.minevan.bubbles.death.wallpapers;

import android.app.Application;

/** The app's Application; gives code without a Context the app's resources. */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
