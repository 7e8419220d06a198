/*
 * Robolectric tests for the player screen. They script a ShadowMediaPlayer with a duration, a
 * preparation delay, buffer underruns and errors, then step the main-looper clock to check the
 * buffering indicator, position text, ring progress, calorie count, summary, pause and quit
 * dialogs, error reports, downloading during long buffering and the saved watch time. The content
 * server answers /fit/report/ requests itself and records their URIs so tests can check what the
 * player reported. play blocks until the player field reports playing, so each test's clock counts
 * from the start of playback.
 */
package com.lanbezo.yunfu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanbezo.ContentServer;
import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.activity.PlayerActivity;
import com.lanbezo.yunfu.dialog.*;
import com.lanbezo.yunfu.util.DownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    static final String URL = "http://config.example/fit/video/1001.mp4";

    /**
     * Written on the server's thread and read on the test thread, hence a concurrent list.
     */
    static final List<String> reports = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ContentServer.start();
        // each animation frame moves the clock on by this delay
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(1));
        // Cleared before each test because the list is static.
        reports.clear();
        // Answers 200 with no body for any path under /fit/report/ and records the full request
        // URI, including the query.
        ContentServer.server.createContext("/fit/report/", ex -> {
            reports.add(ex.getRequestURI().toString());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
    }

    @After
    public void tearDown() {
        // Removing the context lets the next setUp bind it again, since createContext throws when
        // the path is already bound.
        ContentServer.server.removeContext("/fit/report/");
    }

    // the extras the album screen gives the player
    static Intent intent(String calorie, int videoStatus) {
        // videoStatus takes the VideoDownloadStatus codes, where 2 means not downloaded and 0
        // means finished; a null calorie extra hides the ring view.
        return new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("com.wukongtv.player.stream_api", URL)
                .putExtra("com.wukongtv.player.videoid", "1001")
                .putExtra("com.wukongtv.player.stream_title", "热身")
                .putExtra("com.wukongtc.player.calorie", calorie)
                .putExtra("pos", "0")
                .putExtra("videoStatus", videoStatus);
    }

    // prepared after the QR image's two-second animation, which moves the clock on during setup
    static MediaInfo media(int duration) {
        // MediaInfo takes the duration and the preparation delay, both in milliseconds.
        return new MediaInfo(duration, 3000);
    }

    // returns when playback starts
    static ActivityController<PlayerActivity> play(MediaInfo info, Intent intent) {
        // Registers the info for the stream address, so the shadow player uses it once the
        // activity sets that address as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), info);
        var c = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        // Steps the clock 1 ms at a time for at most 10 s, reading the private player field until
        // it plays; the loop also ends quietly if playback never starts.
        for (int i = 0; i < 10000 && !((MediaPlayer) ReflectionHelpers.getField(c.get(), "player")).isPlaying(); i++) {
            idle(1);
        }
        return c;
    }

    /**
     * idleFor advances the looper clock and runs every task that falls due within that time.
     */
    static void idle(int ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        // Returns the result for the caller to assert, and sleeps in real time so server threads
        // can answer.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return done.getAsBoolean();
    }

    static String text(PlayerActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playbackFollowsPosition() throws Exception {
        var info = media(60000);
        // A 3 s underrun starting 5 s into the media.
        info.scheduleBufferUnderrunAtOffset(5000, 3000);
        var c = play(info, intent("0.1355", 2));
        var a = c.get();
        var buffering = a.findViewById(R.id.buffering);
        // The indicator shows at first and is gone by 2.5 s, reappears by 6 s for the underrun,
        // and is gone again 3 s later.
        assertEquals(View.VISIBLE, buffering.getVisibility());
        idle(2500);
        assertEquals(View.GONE, buffering.getVisibility());
        idle(3500);
        assertEquals(View.VISIBLE, buffering.getVisibility());
        idle(3000);
        assertEquals(View.GONE, buffering.getVisibility());
        idle(3100);
        // 12.1 s played less 3 s buffering
        assertEquals("00:09", text(a, R.id.video_position));
        // 9 s of 60 s is 15%, and 15% of 360 degrees is 54.
        assertEquals(54, (int) ReflectionHelpers.getField(a.findViewById(R.id.wukongProgressBar), "progress"));
        // 9 s × 0.1355 = 1.2195, shown with three integer digits and one decimal.
        assertEquals("001.2", text(a, R.id.calorie));
        // The erweima image loads in the background, so the test polls for it.
        assertTrue(await(() -> ((ImageView) a.findViewById(R.id.erweima)).getDrawable() != null));
        c.pause().stop().destroy();

        // With a null calorie extra, the ring's container must be gone.
        c = play(info, intent(null, 2));
        assertEquals(View.GONE, c.get().findViewById(R.id.wukongProgressBarView).getVisibility());
        c.pause().stop().destroy();
    }

    @Test
    public void calorieSummary() {
        var c = play(media(150000), intent("0.1355", 2));
        var target = c.get().findViewById(R.id.rl_target);
        // The summary stays hidden at 119.5 s and shows by 120.5 s, that is, once two minutes have
        // played.
        idle(119500);
        assertNotEquals(View.VISIBLE, target.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, target.getVisibility());
        var summary = text(c.get(), R.id.tv_player_target);
        // 120 s × 0.1355 = 16.26, shown as 016.3 alongside the title and 2分钟.
        assertTrue(summary, summary.contains("热身") && summary.contains("2分钟") && summary.contains("016.3千卡"));
        c.pause().stop().destroy();
    }

    @Test
    public void pauseQuitAndCompletion() {
        var c = play(media(60000), intent("0.1355", 2));
        var a = c.get();
        idle(3000);
        // D-pad centre must open the pause dialog activity for a result and freeze the position.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        var pause = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("pause", pause.getStringExtra("type"));
        int paused = a.getPosition();
        idle(2000);
        assertEquals(paused, a.getPosition());
        var dialog = Robolectric.buildActivity(PauseDialog3.class, pause).setup().get();
        dialog.findViewById(R.id.pause_continue).performClick();
        assertTrue(dialog.isFinishing());
        // Returning result 0 from the pause screen resumes playback, so 2 s later the position has
        // moved on by about 2000 ms, give or take 20.
        shadowOf(a).receiveResult(pause, 0, null);
        idle(2000);
        assertEquals(paused + 2000, a.getPosition(), 20);

        // Back opens the same dialog activity with type quit, and its result 0 finishes the
        // player.
        a.onBackPressed();
        var quit = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("quit", quit.getStringExtra("type"));
        shadowOf(a).receiveResult(quit, 0, null);
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();

        c = play(media(60000), intent("0.1355", 2));
        // Playing all 60 s to the end must also finish the activity.
        idle(60000);
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void playError() throws Exception {
        var info = media(60000);
        // An unknown media error 3 s in must show ErrorDialog and send a report whose URI contains
        // error and the video id 1001.
        info.scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        var c = play(info, intent("0.1355", 2));
        idle(3500);
        var dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ErrorDialog && dialog.isShowing());
        assertTrue(await(() -> reports.stream().anyMatch(r -> r.contains("error") && r.contains("1001"))));
        dialog.findViewById(R.id.error_quit).performClick();
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
    }

    @Test
    public void downloadOnLongBuffering() throws Exception {
        // The same path DownloadManager writes for video 1001, deleted so the test starts with no
        // local copy.
        var local = DownloadManager.getInstance().getLocalPath(Math.abs("1001".hashCode()), RuntimeEnvironment.getApplication());
        new File(local).delete();
        // Media info for the local file, used once the player switches to it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), media(120000));
        var info = media(120000);
        // A 30 s underrun starting 1 s in.
        info.scheduleBufferUnderrunAtOffset(1000, 30000);
        var c = play(info, intent("0.1355", 2));
        c.pause().stop().restart().resume(); // the user leaves and comes back before the offer
        // After 22 s of this buffering, the download offer must be showing.
        idle(22000);
        var offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof ConfirmDialog && offer.isShowing());
        // Left unanswered for 40 more seconds, the offer closes itself, yet its yes button still
        // works afterwards.
        idle(40000);
        assertFalse(offer.isShowing());
        offer.findViewById(R.id.confirm_yes).performClick();
        var progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog && progress.isShowing());
        // The download runs on a real thread against the server, so the test polls until a
        // WaitDialog has replaced the progress dialog.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof WaitDialog));
        assertFalse(progress.isShowing());
        // The progress bar ended at 100, and the local file matches the served file's length.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.download_progress)).getProgress());
        assertEquals(new File("stubs/www/fit/video/1001.mp4").length(), new File(local).length());
        MediaPlayer player = ReflectionHelpers.getField(c.get(), "player");
        // The player now reads from the local file.
        assertEquals(DataSource.toDataSource(local), shadowOf(player).getDataSource());
        // 3 s later the wait dialog has closed and playback is going on.
        idle(3000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(player.isPlaying());
        c.pause().stop().destroy();

        // videoStatus 0 starts straight from the local file.
        c = play(info, intent("0.1355", 0));
        player = ReflectionHelpers.getField(c.get(), "player");
        assertEquals(DataSource.toDataSource(local), shadowOf(player).getDataSource());
        c.pause().stop().destroy();
    }

    @Test
    public void stopReportsProgress() throws Exception {
        var c = play(media(60000), intent("0.1355", 2));
        idle(7500);
        c.pause().stop();
        // 7.5 s of play is saved as 7 whole seconds on stop, and a report with seconds=7 must
        // reach the server.
        assertEquals(7, c.get().getSharedPreferences("PlaySharedPreferences", 0).getLong("total_watch_time", 0));
        assertTrue(await(() -> reports.stream().anyMatch(r -> r.contains("1001") && r.contains("seconds=7"))));
        c.destroy();
    }
}
