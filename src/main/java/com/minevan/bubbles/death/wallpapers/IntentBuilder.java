package com.minevan.bubbles.death.wallpapers;

import android.net.Uri;

/** Makes the Uris that the web screen hands to other apps. */
final class IntentBuilder {
    private IntentBuilder() {
    }

    /** The Uri handed to the app for a link, as it is. */
    static Uri prepare(Uri uri, int code) {
        return uri;
    }

    /** The address the browser gets for a link; one without a scheme is taken as http. */
    static Uri toExternalUri(Uri uri) {
        return uri.getScheme() == null ? Uri.parse("http://" + uri) : uri;
    }
}
