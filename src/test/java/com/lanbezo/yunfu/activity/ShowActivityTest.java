/*
 * Robolectric tests that launch the splash screen and the album screen against a local
 * ContentServer, which is started before each test. Tests add their own answers with serve, and
 * tearDown removes those paths again through the shared served list. await is the common wait: it
 * polls a condition while running the main looper, so results from background requests get
 * delivered. splash and album build the two screens, and loaded blocks until the album rows exist.
 * download creates the local file that makes a video count as downloaded.
 */
package com.lanbezo.yunfu.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.lanbezo.ContentServer;
import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.bus.ActivityTracker;
import com.lanbezo.yunfu.model.AlbumItem;
import com.lanbezo.yunfu.model.VideoDownloadStatus;
import com.lanbezo.yunfu.util.AppConfig;
import com.lanbezo.yunfu.util.AppUtils;
import com.lanbezo.yunfu.util.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

    /**
     * These are the paths registered by serve in the current test. tearDown removes each of them,
     * so a handler added by one test is not still on the shared server during the next test.
     */
    static final ArrayList<String> served = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
    }

    @After
    public void tearDown() {
        served.forEach(ContentServer.server::removeContext);
        served.clear();
    }

    /**
     * Checks done up to tries times. Between checks it sleeps 50 ms and then runs the pending
     * main-looper tasks, so background work can post its results. With tries 100 this gives about
     * 5 s. It returns the last check instead of throwing, so callers choose assertTrue or
     * assertFalse.
     */
    static boolean await(int tries, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < tries && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    // the server answers path with body (404 when null); hits[0] counts the answers
    static int[] serve(String path, String body) {
        // hits is a one-element array so that the handler lambda can increment a count the caller
        // still holds.
        int[] hits = {0};
        served.add(path);
        ContentServer.server.createContext(path, ex -> {
            // For a null body the 404 is sent with a body length of -1 and an empty write.
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length());
            ex.getResponseBody().write(body == null ? new byte[0] : body.getBytes());
            ex.close();
            // The count rises only after the reply is closed, so a caller polling hits[0] knows
            // the answer has been sent.
            hits[0]++;
        });
        return hits;
    }

    static Intent splash() throws InterruptedException {
        // appConfig is cleared so that the wait below detects the config loaded by this launch,
        // not by an earlier one.
        ShowActivity.appConfig = null;
        ShowActivity show = Robolectric.buildActivity(ShowActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertTrue(await(100, () -> ShowActivity.appConfig != null));
        // The hand-off has to fall after more than 1800 ms but no more than 2000 ms of main-looper
        // time. At 1800 ms nothing has started; 200 ms later the splash is finishing and has
        // started AlbumDetailsActivity.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1800));
        assertNull(shadowOf(show).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(show.isFinishing());
        Intent intent = shadowOf(show).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The extras match those the first test expects from the splash, and only has_more varies. "0"
     * gives the plain list of 3 rows, while "1" adds a header row, giving 4.
     */
    static ActivityController<AlbumDetailsActivity> album(String hasMore) {
        return Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent().putExtra("has_more", hasMore)
                .putExtra("pos", "1").putExtra("type", "index").putExtra("name", "腹部燃脂").putExtra("key", "0.1355"));
    }

    static AlbumDetailsActivity loaded(AlbumDetailsActivity a) throws InterruptedException {
        assertTrue(await(100, () -> a.albumLayout.getChildCount() > 0));
        return a;
    }

    static void download(String id) throws Exception {
        // Creates an empty file at the local path DownloadManager gives for
        // Math.abs(id.hashCode()). The app then treats that video as downloaded.
        new File(DownloadManager.getInstance().getLocalPath(Math.abs(id.hashCode()),
                RuntimeEnvironment.getApplication())).createNewFile();
    }

    static int mark(AlbumDetailsActivity a, int index) {
        return a.albumLayout.getChildAt(index).findViewById(R.id.album_item_mark).getVisibility();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String extras(Intent intent, String... keys) {
        // The string extras come back in key order, and an absent key shows as null, e.g. "[null,
        // null]".
        return Arrays.stream(keys).map(intent::getStringExtra).toList().toString();
    }

    @Test
    public void splashOpensAlbumOfHome() throws Exception {
        // qrUrl is cleared so the await below can only pass once this run has fetched the config.
        AppConfig.qrUrl = null;
        Intent intent = splash();
        assertTrue(await(100, () -> AppConfig.qrUrl != null));
        assertEquals("123456789", AppConfig.qqNumber);
        assertEquals("http://config.example/fit/erweima.png", AppConfig.qrUrl);
        assertEquals("[1, 1, index, 腹部燃脂, 0.1355]", extras(intent, "has_more", "pos", "type", "name", "key"));

        // With the home data answering 404, the splash still opens the album screen, but with none
        // of those extras.
        serve("/fit/home.json", null);
        assertEquals("[null, null]", extras(splash(), "type", "pos")); // AlbumDetailsActivity's defaults
    }

    @Test
    public void albumScreenShowsAlbum() throws Exception {
        AppConfig.qqNumber = "123456789";
        // Only video 1001 is on disk, so row 0 shows the downloaded mark and row 1 does not.
        download("1001");
        AlbumDetailsActivity a = loaded(album("0").setup().get());
        View root = a.findViewById(R.id.activity);
        assertEquals("腹部燃脂", text(root, R.id.album_details_name));
        assertEquals("每天十五分钟，练出平坦小腹。", text(root, R.id.album_details_jianjie));
        assertEquals(a.getString(R.string.qq, "123456789"), text(root, R.id.QQ));
        assertEquals(a.getString(R.string.versionname, "1.0"), text(root, R.id.version));
        assertEquals(3, a.albumLayout.getChildCount());
        assertEquals("热身", text(a.albumLayout.getChildAt(0), R.id.album_item_title));
        assertEquals(View.VISIBLE, mark(a, 0));
        assertEquals(View.GONE, mark(a, 1));
        // The first row takes focus once the list is filled.
        assertTrue(a.albumLayout.getChildAt(0).isFocused());
        assertTrue(a.getSharedPreferences("config", 0).contains("fileSpace"));
    }

    @Test
    public void videoItemOpensPlayer() throws Exception {
        download("1001");
        AlbumDetailsActivity a = loaded(album("0").setup().get());
        a.albumLayout.getChildAt(0).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("[http://config.example/fit/video/1001.mp4, 1001, 热身, 0.1355, 1]", extras(intent,
                "com.wukongtv.player.stream_api", "com.wukongtv.player.videoid",
                "com.wukongtv.player.stream_title", "com.wukongtc.player.calorie", "pos"));
        // videoStatus is 0 for the downloaded video 1001 and 2 for 1002, which has no local file.
        assertEquals(0, intent.getIntExtra("videoStatus", -1));
        a.albumLayout.getChildAt(1).performClick();
        assertEquals(2, shadowOf(a).getNextStartedActivity().getIntExtra("videoStatus", -1));
    }

    @Test
    public void headerInstallsOrOpensRecommendedApp() throws Exception {
        ActivityController<AlbumDetailsActivity> c = album("1");
        AlbumDetailsActivity a = c.get();
        ArrayList<Integer> results = new ArrayList<>();
        // The listener is set before setup so the test can record each result code and still pass
        // it on to the real AlbumInstallListener.
        a.installListener = r -> {
            results.add(r);
            new AlbumInstallListener(a).onResult(r);
        };
        View header = loaded(c.setup().get()).albumLayout.getChildAt(0);
        assertEquals(4, a.albumLayout.getChildCount());
        assertEquals("drawable://" + R.drawable.tuijian, ((AlbumItem) a.albumItems.get(0)).imageUrl);
        header.performClick();
        // The recommended app is not installed, so the first click reports 2 and starts an intent
        // for the package-archive type, i.e. the installer.
        assertTrue(await(100, () -> results.equals(Arrays.asList(2))));
        assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());

        String pkg = a.getString(R.string.package_name);
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        // This registers a launcher activity for the package so that it looks installed. The
        // second click then starts that activity instead.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
        header.performClick();
        assertEquals(pkg + ".Main", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateCheckOffersNewerVersion() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        // After the config is fetched, shouldUpdate is false for the "tvstore" channel and true
        // for the app's own channel.
        AppConfig.getInstance().fetch(app);
        assertTrue(await(100, () -> !AppUtils.shouldUpdate("tvstore", app)));
        assertTrue(AppUtils.shouldUpdate(AppUtils.getChannel(app), app));
        // A reply with versionCode 23 brings no dialog within about 0.5 s, while 24 does.
        int[] hits = serve("/fit/update.json", "{\"versionCode\": 23}");
        album("0").setup();
        assertTrue(await(100, () -> hits[0] > 0));
        assertFalse(await(10, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
        // tearDown is called here to unregister the first handler, so the same path can be
        // registered again with the newer version.
        tearDown();
        serve("/fit/update.json", "{\"versionCode\": 24}");
        album("0").setup();
        assertTrue(await(100, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
    }

    @Test
    public void finishedDownloadShowsMark() throws Exception {
        AlbumDetailsActivity a = loaded(album("0").setup().get());
        assertEquals(View.GONE, mark(a, 1));
        download("1002");
        // The status event for 1002 is posted after its file exists. Idling delivers the event,
        // and row 1 then shows its mark.
        ActivityTracker.getInstance().post(new VideoDownloadStatus("卷腹", 0, "", "1002", "1"));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, mark(a, 1));
    }

    @Test
    public void backAsksBeforeQuitting() {
        AlbumDetailsActivity a = album("0").setup().get();
        // Back does not finish the screen; it opens QuitConfirmActivity and waits for its result.
        a.onBackPressed();
        Intent intent = shadowOf(a).getNextStartedActivity();
        QuitConfirmActivity quit = Robolectric.buildActivity(QuitConfirmActivity.class, intent).setup().get();
        // Backing out of the confirm screen returns a result that leaves the album screen open.
        quit.onBackPressed();
        shadowOf(a).receiveResult(intent, shadowOf(quit).getResultCode(), null);
        assertFalse(a.isFinishing());

        quit = Robolectric.buildActivity(QuitConfirmActivity.class, intent).setup().get();
        // The btn_mask click finishes the confirm screen with a result that makes the album screen
        // finish.
        quit.findViewById(R.id.btn_mask).performClick();
        assertTrue(quit.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(quit).getResultCode(), null);
        assertTrue(a.isFinishing());
    }
}
