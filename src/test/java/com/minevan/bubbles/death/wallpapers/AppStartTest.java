package com.minevan.bubbles.death.wallpapers;

import static com.minevan.bubbles.death.wallpapers.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean offersUp(AppCompatActivity activity) {
        return (activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void launcherStartsTheHomeScreenWhoseEntriesOpenEachPart() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo start = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(Activity000.class.getName(), start.activityInfo.name);

        Activity000 home = Robolectric.buildActivity(Activity000.class, launcher).setup().get();
        assertFalse(offersUp(home));
        ListView entries = (ListView) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Wallpapers", entries.getItemAtPosition(0));
        assertEquals("Website", entries.getItemAtPosition(1));
        assertEquals("Rate this app", entries.getItemAtPosition(2));

        entries.performItemClick(null, 0, 0);
        assertEquals(Gallery210883.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        entries.performItemClick(null, 1, 1);
        assertEquals(Website764941.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        entries.performItemClick(null, 2, 2);
        assertEquals(Uri.parse("market://details?id=com.minevan.bubbles.death.wallpapers"),
                shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void upFromEachScreenReturnsHome() {
        for (Class<? extends AndromoActivity> screen : java.util.List.of(
                Gallery210883.class, Gallery210883_Content.class, Website764941.class)) {
            AndromoActivity activity = Robolectric.buildActivity(screen).setup().get();
            idle();
            assertTrue(offersUp(activity));
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
            Intent up = shadowOf(activity).getNextStartedActivity();
            assertEquals(Activity000.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(activity.isFinishing());
        }
    }

    /** A web screen whose parent is not a screen of the app. */
    public static class OrphanScreen extends Website764941 {
        @Override
        public String[] getParentClassNamesArray() {
            return new String[] {"com.minevan.bubbles.death.wallpapers.Missing"};
        }
    }

    @Test
    public void aParentThatIsNotAScreenOfTheAppIsNotReachable() {
        assertFalse(offersUp(Robolectric.buildActivity(OrphanScreen.class).setup().get()));
    }
}
