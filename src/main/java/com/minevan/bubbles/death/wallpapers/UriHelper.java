package com.minevan.bubbles.death.wallpapers;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/** Reads and reshapes the links the web screen handles. */
final class UriHelper {
    private UriHelper() {
    }

    static boolean isAndromoUri(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    /** The link as a person reads it, with escapes decoded. */
    static String getDisplayUrl(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Drops the http:// or https:// a shown address starts with. */
    static String formatForDisplay(String url) {
        return url.replaceFirst("^https?://", "");
    }

    /** A tel link as tel:number, without "//" or separators such as spaces and dashes. */
    static Uri normalizePhoneUri(Uri uri) {
        String number = uri.getSchemeSpecificPart().replaceFirst("^//", "");
        return Uri.fromParts("tel", PhoneNumberUtils.stripSeparators(number), null);
    }

    /** Whether a link stays in the web view when web links are opened outside: all but http(s). */
    static boolean shouldLoadInWebView(Uri uri) {
        return !"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme());
    }
}
