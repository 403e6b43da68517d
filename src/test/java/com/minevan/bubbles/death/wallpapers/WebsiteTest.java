package com.minevan.bubbles.death.wallpapers;

import static com.minevan.bubbles.death.wallpapers.TestSupport.idle;
import static com.minevan.bubbles.death.wallpapers.TestSupport.installViewerFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    /**
     * Intent extra naming a page inside the activity's asset folder.
     */
    private static final String PAGE = "com.minevan.bubbles.death.wallpapers.NAVIGATION_PAGE";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Website764941> controller;
    private Website764941 web;
    /**
     * Captured once per open(); follow() calls it the way the WebView would when a link is tapped.
     */
    private WebViewClient client;

    @Before
    public void openWebScreen() {
        open(new Intent(app, Website764941.class));
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(Website764941.class, intent).setup();
        web = controller.get();
        client = shadowOf(web.webView).getWebViewClient();
        idle();
    }

    private String loaded() {
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    /** Follows a link; the intent it started, if any. */
    private Intent follow(String url) {
        // true means the activity handled the link itself instead of letting the WebView load it;
        // idle runs any start the activity posted.
        assertTrue(client.shouldOverrideUrlLoading(web.webView, url));
        idle();
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void loadsTheConfiguredPageItsSavedStateOrAnAssetPage() {
        // With no page extra, the configured start address is loaded.
        assertEquals("https://example.com/", loaded());
        controller.recreate();
        web = controller.get();
        // The recreated activity makes no loadUrl call, so its page comes from saved state rather
        // than a fresh load.
        assertNull(loaded());

        open(new Intent(app, Website764941.class).putExtra(PAGE, "/help.html"));
        // The extra is appended to the asset folder named after the activity.
        assertEquals("file:///android_asset/Website764941/help.html", loaded());
    }

    @Test
    public void linksGoToTheAppForTheirScheme() {
        Intent dial = follow("tel://555 0100");
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5550100"), dial.getData());
        assertEquals(Intent.ACTION_VIEW, follow("sms:5550100").getAction());
        assertEquals(Intent.ACTION_SENDTO, follow("smsto:5550100").getAction());
        for (String link : new String[] {"mailto:a@example.com", "geo:0,0?q=park", "market://details?id=x", "vnd.youtube:abc"}) {
            Intent view = follow(link);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(link), view.getData());
        }
        // Ordinary web links return false, so the WebView loads them itself and no activity is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://example.com/next"));
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void andromoLinksOpenPartsOfTheApp() {
        // The host of an andromo link names a part of the app: the gallery opens by its class, the
        // website receives the path as its page extra, and the store link gives the market URI.
        assertEquals(Gallery210883.class.getName(), follow("andromo://Gallery210883").getComponent().getClassName());
        assertEquals("/help.html", follow("andromo://Website764941/help.html").getStringExtra(PAGE));
        assertEquals(Uri.parse("market://details?id=com.minevan.bubbles.death.wallpapers"),
                follow("andromo://Googleplay_1603217008_e29bbe7644").getData());

        // An unknown name starts nothing and shows a toast naming the link.
        assertNull(follow("andromo://NoSuchPart"));
        assertEquals("Failed to open andromo://NoSuchPart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBlankPageReplaysTheLastLink() {
        // After a handled tel link, about:blank starts the same dial intent again.
        follow("tel:5550100");
        assertEquals(Intent.ACTION_DIAL, follow("about:blank").getAction());

        // A link left to the WebView is remembered too; about:blank then makes the activity call
        // loadUrl with that address.
        assertFalse(client.shouldOverrideUrlLoading(web.webView, "https://example.com/a"));
        follow("about:blank");
        assertEquals("https://example.com/a", loaded());
    }

    @Test
    public void withNoAppForALinkItsMessageIsShown() {
        // With activity checking on nothing resolves, so a tel link shows the dialer message while
        // other schemes show the generic no-app message.
        shadowOf(app).checkActivities(true);
        follow("tel:5550100");
        assertEquals(web.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        follow("sms:5550100");
        assertEquals(web.getString(R.string.no_app_found_to_open_url), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoadErrorOfTheShownPageGivesABlankPageAndRetryReloadsIt() {
        client.onPageStarted(web.webView, "https://example.com/a", null);
        // The error is for an image rather than the page that started, so it is ignored and no
        // dialog appears.
        client.onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/logo.png");
        assertNull(ShadowDialog.getLatestDialog());

        // An error for the page itself swaps in about:blank and shows a dialog whose positive
        // button loads the failed address again.
        client.onReceivedError(web.webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", "https://example.com/a");
        assertEquals("about:blank", loaded());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://example.com/a", loaded());
    }

    @Test
    public void refreshShowsLoadingAndReloadsTheLastRealPage() {
        // The refresh item exists because setup created the options menu.
        assertNotNull(web.refreshItem);
        client.onPageStarted(web.webView, "https://example.com/a", null);
        // While a page is loading, the refresh item carries an action view as its loading
        // indicator; finishing the page removes it.
        assertNotNull(MenuItemCompat.getActionView(web.refreshItem));
        client.onPageFinished(web.webView, "https://example.com/a");
        assertNull(MenuItemCompat.getActionView(web.refreshItem));

        // Refreshing while about:blank is shown reloads the last real page, not the blank one.
        client.onPageStarted(web.webView, "about:blank", null);
        assertTrue(shadowOf(web).clickMenuItem(R.id.refresh));
        assertEquals("https://example.com/a", loaded());
    }

    @Test
    public void backWalksThePageHistory() {
        shadowOf(web.webView).pushEntryToHistory("https://example.com/");
        shadowOf(web.webView).pushEntryToHistory("https://example.com/a");
        // With two history entries only one goBack is possible, so the second press does not go
        // back again and the count stays at 1.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());

        // Once the renderer is gone Back is the activity's own.
        assertTrue(client.onRenderProcessGone(web.webView, null));
        // Returning true from onRenderProcessGone tells the platform the app handled the lost
        // renderer; the activity also drops its webView field.
        assertNull(web.webView);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void siteLocationRequestsAreDeniedWhileGeolocationIsOff() {
        List<String> answers = new ArrayList<>();
        // The callback runs at once with allow and retain both false, so the site is refused and
        // the answer is not remembered.
        shadowOf(web.webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://example.com",
                (origin, allow, retain) -> answers.add(origin + " " + allow + " " + retain));
        assertEquals(List.of("https://example.com false false"), answers);
    }

    @Test
    public void downloadsGoToAViewerOrElseTheBrowser() throws Exception {
        String url = "https://example.com/guide.pdf";
        // With activity checking off, the first download starts a VIEW intent typed
        // application/pdf.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
        assertEquals("application/pdf", shadowOf(web).getNextStartedActivity().getType());

        // Once starts are checked and only an https viewer exists, the typed intent finds no
        // handler, so the plain URL is opened without a type.
        shadowOf(app).checkActivities(true);
        installViewerFor("https");
        shadowOf(web.webView).getDownloadListener().onDownloadStart(url, "", "", "application/pdf", 10);
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Uri.parse(url), browser.getData());
        assertNull(browser.getType());
    }
}
