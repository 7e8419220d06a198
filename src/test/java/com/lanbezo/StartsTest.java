/*
 * Robolectric tests that look up the launcher activities of the com.lanbezo.fuji package, build a
 * chosen one through its full lifecycle and assert on a text dump of its visible view tree, which
 * is also printed. The content server is started before each test so that the activities' network
 * requests get local answers. The splash test follows the intent the splash screen starts in order
 * to build the album screen. waitIdle alternates real sleeps with main-looper time, so background
 * requests can finish between idles.
 */
package com.lanbezo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

// Opens each start that the manifest names, against the stubs/ content server, and prints its screen.
@RunWith(RobolectricTestRunner.class)
public class StartsTest {

    @Before
    public void serve() throws Exception {
        // start returns at once when the server is already running, so calling it before every
        // test binds the server only once.
        ContentServer.start();
    }

    @Test
    public void showActivityOpensTheAlbumScreen() throws Exception {
        Activity splash = open("com.lanbezo.yunfu.activity.ShowActivity");
        print(splash);
        // Gives the splash screen time to start its next activity; if it has not, next is null and
        // the test fails on it.
        waitIdle(2500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Builds the started activity from its class name with that same intent, so its extras
        // reach the album screen.
        Activity album = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        waitIdle(1000);
        // album_details_jianjie appears in the dump only if that view and all its ancestors are
        // visible.
        assertTrue(print(album).contains("TextView album_details_jianjie"));
    }

    @Test
    public void mainActivityShowsTheHomeGrid() throws Exception {
        Activity home = open("com.lanbezo.yogadaren.MainActivity");
        waitIdle(1000);
        assertTrue(print(home).contains("ViewSwitcher viewSwitcher"));
    }

    /**
     * Asserts that start is among the manifest's launcher activities before building it, so a name
     * the manifest lacks fails here.
     */
    private Activity open(String start) throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.lanbezo.fuji");
        List<String> starts = new ArrayList<String>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0)) {
            starts.add(info.activityInfo.name);
        }
        assertTrue(starts.contains(start));
        // setClassName points the launcher intent at this activity; setup runs create, start,
        // postCreate, resume and visible in turn.
        return Robolectric.buildActivity(Class.forName(start).asSubclass(Activity.class),
                launcher.setClassName("com.lanbezo.fuji", start)).setup().get();
    }

    // lets the background requests answer and the main looper run for the given time
    private static void waitIdle(long millis) throws InterruptedException {
        // Each 100 ms slice sleeps in real time for worker threads, then advances the paused main
        // looper by the same amount; 2500 ms gives 25 slices.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static String print(Activity activity) {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        // Starts at android.R.id.content, so the dump shows the activity's own layout without the
        // window decor.
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "", screen);
        System.out.print(screen);
        return screen.toString();
    }

    private static void print(View view, String indent, StringBuilder screen) {
        // An invisible or gone view is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        screen.append(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up, because 0 and View.NO_ID have no resource entry name.
        if (view.getId() > 0) {
            screen.append(' ').append(view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof TextView) {
            // Text follows the id in quotes, for example: TextView title "Yoga".
            screen.append(" \"").append(((TextView) view).getText()).append('"');
        }
        screen.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level indents its children by two more spaces.
                print(((ViewGroup) view).getChildAt(i), indent + "  ", screen);
            }
        }
    }
}
