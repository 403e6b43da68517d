/*
 * Checks Googleplay_1603217008_e29bbe7644.runIntent, whose target depends on the static
 * LinkOpener.store. With "google" it opens a market: URI, and falls back to the Play web address
 * when no app takes market links. With "amazon" it opens an amzn: URI, and toAmazonPath rewrites
 * store paths. With "alternate" it opens nothing.
 */
package com.minevan.bubbles.death.wallpapers;

import static com.minevan.bubbles.death.wallpapers.TestSupport.installViewerFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StoreLinkTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Googleplay_1603217008_e29bbe7644 storeLink = new Googleplay_1603217008_e29bbe7644();

    /**
     * store is static and outlives each test, so resetting it after every test keeps the tests
     * independent of their order.
     */
    @After
    public void backToThisBuildsStore() {
        LinkOpener.store = "google";
    }

    private Uri opened() {
        return shadowOf(app).getNextStartedActivity().getData();
    }

    @Test
    public void opensThePlayPageOrElseItsWebAddress() throws Exception {
        storeLink.runIntent(app);
        assertEquals(Uri.parse("market://details?id=com.minevan.bubbles.death.wallpapers"), opened());

        // With activity checking on, a start that nothing resolves fails; only an http viewer is
        // installed, so the market URI fails and the web address is opened instead.
        shadowOf(app).checkActivities(true);
        installViewerFor("http");
        storeLink.runIntent(app);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.minevan.bubbles.death.wallpapers"), opened());
    }

    @Test
    public void amazonAndAlternateStoreBuildsFollowTheSetting() {
        LinkOpener.store = "amazon";
        storeLink.runIntent(app);
        assertEquals(Uri.parse("amzn://apps/android?p=com.minevan.bubbles.death.wallpapers"), opened());
        // A search path maps to "android?s=" with the query kept, so "search?q=death" becomes
        // "android?s=death"; a developer page has no counterpart and maps to "".
        assertEquals("android?s=death", LinkOpener.toAmazonPath("search?q=death"));
        assertEquals("", LinkOpener.toAmazonPath("developer?id=Someone"));

        // This build names no alternate store, so there is nothing to open.
        LinkOpener.store = "alternate";
        storeLink.runIntent(app);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
