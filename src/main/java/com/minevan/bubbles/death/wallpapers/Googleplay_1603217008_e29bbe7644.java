package com.minevan.bubbles.death.wallpapers;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1603217008_e29bbe7644 {
    public void runIntent(Context context) {
        String sublink = context.getApplicationContext().getResources().getString(R.string.Googleplay_1603217008_e29bbe7644_sublink);
        if(LinkOpener.isAmazonBuild()) {
            String amazonPath = LinkOpener.toAmazonPath(sublink);
            // An empty result means the link has no Amazon form, so the user sees a toast instead.
            if(amazonPath.length() > 0) {
                LinkOpener.openLink(context, "amzn://apps/".concat(amazonPath), "http://www.amazon.com/gp/mas/dl/".concat(amazonPath));
                return;
            }
            Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            return;
        }
        if(LinkOpener.isAlternateStoreBuild()) {
            String storeLink = LinkOpener.resolveAlternateStoreLink(context, sublink);
            // A null or empty resolved link opens nothing and shows no message.
            if(storeLink != null && !storeLink.equals("")) {
                LinkOpener.openLink(context, storeLink, storeLink);
            }
            return;
        }
        String marketUrl = "market://".concat(sublink);
        String webBase;
        // "details?" and "developer?" links use the http apps path, "dev?" links use the https
        // apps path, and anything else uses the store root. For example, "details?id=x" is
        // appended to the http apps base.
        if(!sublink.startsWith("details?") && !sublink.startsWith("developer?")) {
            if(sublink.startsWith("dev?")) {
                webBase = "https://play.google.com/store/apps/";
            }
            else {
                webBase = "http://play.google.com/store/";
            }
        }
        else {
            webBase = "http://play.google.com/store/apps/";
        }

        LinkOpener.openLink(context, marketUrl, webBase.concat(sublink));
    }
}
