package com.minevan.bubbles.death.wallpapers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/** Opens links: other apps, the browser, the store, and andromo:// links to parts of this app. */
final class LinkOpener {
    /** Setting: the store this build is made for, "google", "amazon" or "alternate". */
    static String store = "google";
    /** Setting: whether this build leaves out the wallpaper actions. */
    static boolean wallpaperRestricted = false;

    private LinkOpener() {
    }

    static boolean isAmazonBuild() {
        return "amazon".equals(store);
    }

    static boolean isAlternateStoreBuild() {
        return "alternate".equals(store);
    }

    static boolean isWallpaperRestricted() {
        return wallpaperRestricted;
    }

    /**
     * The Amazon path for a Play store sublink: "details?id=X" gives "android?p=X" and
     * "search?q=Q" gives "android?s=Q"; empty when the link has no Amazon form.
     */
    static String toAmazonPath(String sublink) {
        Uri uri = Uri.parse("market://" + sublink);
        String id = uri.getQueryParameter("id");
        String query = uri.getQueryParameter("q");
        if (sublink.startsWith("details?") && id != null) {
            return "android?p=" + Uri.encode(id);
        }
        if (sublink.startsWith("search?") && query != null) {
            return "android?s=" + Uri.encode(query);
        }
        return "";
    }

    /** The alternate store's link for a sublink, empty when the build sets no such store. */
    static String resolveAlternateStoreLink(Context context, String sublink) {
        String base = context.getString(R.string.alternate_store_link_base);
        return base.length() == 0 ? "" : base + sublink;
    }

    /** Opens the store app's link, or the web address when no app takes it. */
    static void openLink(Context context, String link, String fallback) {
        try {
            context.startActivity(viewIntent(link));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(viewIntent(fallback));
            } catch (ActivityNotFoundException notFound) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    static void openInBrowser(Context context, String url) {
        context.startActivity(viewIntent(url));
    }

    /** The intent for an sms or smsto link: smsto links go to a messaging app to send. */
    static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens andromo://part[/page]: part is the simple name of a class of this app, an activity
     * started with the page as its NAVIGATION_PAGE extra or a link with runIntent(Context).
     * Answers false when the link names no such part.
     */
    static boolean openAndromoUri(Activity activity, Uri uri) {
        Class<?> part;
        try {
            part = Class.forName(LinkOpener.class.getPackage().getName() + "." + uri.getHost());
        } catch (ClassNotFoundException e) {
            return false;
        }
        if (Activity.class.isAssignableFrom(part)) {
            Intent intent = new Intent(activity, part);
            String page = uri.getPath();
            if (page != null && page.length() > 1) {
                intent.putExtra("com.minevan.bubbles.death.wallpapers.NAVIGATION_PAGE", page);
            }
            ActivityLauncher.launch(activity, intent);
            return true;
        }
        try {
            part.getMethod("runIntent", Context.class).invoke(part.newInstance(), activity);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
