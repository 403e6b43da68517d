package com.minevan.bubbles.death.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.BooleanSupplier;

/** What the tests do as a person would: wait for the screen, long-press, choose. */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while background work finishes. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 tries of 10 ms each give up after about 5 seconds, and then the final assertion
        // fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling after each sleep runs callbacks that background threads posted to the main
            // looper.
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Long-presses the view and chooses the entry with this title from its context menu. */
    static void chooseFromContextMenu(View view, String title) {
        assertTrue(view.performLongClick());
        // Assumes the long press shows an AlertDialog whose list items are MenuItems.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        ListAdapter entries = list.getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            if (title.equals(((MenuItem) entries.getItem(i)).getTitle().toString())) {
                // No item view is passed; the position and the id are both the list index.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no context menu entry " + title);
    }

    /** The intent a chooser offers. */
    static Intent offered(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Null if the chooser carries no wrapped intent.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Installs an app that views links of this scheme, so that opening them no longer fails. */
    static void installViewerFor(String scheme) throws Exception {
        ComponentName viewer = new ComponentName("other.app", "other.app.Viewer");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The filter can be added only to an activity the package manager already knows, hence the
        // order here and the throws clause.
        packageManager.addActivityIfNotPresent(viewer);
        packageManager.addIntentFilterForActivity(viewer, filter);
    }

    /**
     * Reads the whole asset so the tests can compare shared or saved copies byte for byte.
     */
    static byte[] asset(String path) throws IOException {
        try (InputStream input = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return input.readAllBytes();
        }
    }
}
