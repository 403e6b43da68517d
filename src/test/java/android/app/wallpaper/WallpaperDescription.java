/*
 * Stand-in for a platform class of Android 16 that Robolectric 4.18.1's WallpaperManager shadow
 * names in its methods: SDK 35, which the tests run on, lacks it, so WallpaperManager could not
 * load. The SDK 35 paths that the app takes never use it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
