/*
 * Robolectric tests for the home activity. They cover the paged lesson grid and its D-pad paging,
 * the lesson list synced from the content server and kept for the next start, clicks that open the
 * player and record the last lesson, the watch-time canvas, and the recommend, buy and quit
 * dialogs. The tests read the activity's fields directly, drive it with clicks and key events, and
 * run the main looper by hand. setUp clears the static download flag so a value left by an earlier
 * test cannot carry over.
 */
package com.lanbezo.yogadaren;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.*;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.*;
import android.widget.*;

import com.lanbezo.ContentServer;
import com.lanbezo.yunfu.activity.PlayerActivity;

import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * URL is the stream address expected for the second lesson on the first page, and API is the
	 * intent extra key under which the player receives a stream address.
	 */
	static final String URL = "http://config.example/fit/video/1001.mp4", API = "com.wukongtv.player.stream_api";

	@Before
	public void setUp() throws Exception {
		MainActivity.mIsThreadRun = false;
		ContentServer.start();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 100 times, 50 ms apart, running queued main-looper work each time, which
		// gives about 5 s before the final assertion fails.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	// AsyncTask.execute runs tasks in turn: this one ends after the list sync
	static void waitForSync() throws InterruptedException {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.execute(() -> done.set(true));
		waitFor(done::get);
	}

	static MainActivity start() {
		// Each call builds a new instance that reads the same shared preferences as earlier
		// instances in the test.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static SwitcherItem page(MainActivity a) {
		// Each switcher page keeps its SwitcherItem as the tag of the current view, which exposes
		// the slots l1 to l4.
		return (SwitcherItem) a.mSwitcher.getCurrentView().getTag();
	}

	static String name(View item) {
		// Reads the second child of an item view as the lesson name label.
		return ((TextView) ((ViewGroup) item).getChildAt(1)).getText().toString();
	}

	static void key(MainActivity a, View item, int code) {
		// Idles first so that posted layout work has run and the item can take focus; only the
		// key-down event is dispatched.
		shadowOf(getMainLooper()).idle();
		assertTrue(item.requestFocus());
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	static Intent player(MainActivity a) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// intent or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	@Test
	public void gridShowsListFourToAPage() {
		// The list shown at first start fills two pages, shown as two dots.
		MainActivity a = start();
		assertEquals("晨起瑜伽", name(page(a).l1));
		assertEquals(2, a.mPointLinearLayout.getChildCount());
		// Right on a page's last slot turns to the next page instead of leaving the grid, and
		// focus lands on the first slot.
		key(a, page(a).l4, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(page(a).l1.isFocused());
		assertEquals("呼吸冥想", name(page(a).l2));
		// The second page holds two lessons, so its third slot is hidden but still takes up its
		// space.
		assertEquals(View.INVISIBLE, page(a).l3.getVisibility());
		ImageView dot = (ImageView) a.mPointLinearLayout.getChildAt(1);
		// The second dot now shows the point2 drawable, which marks the current page.
		assertEquals(R.drawable.point2, shadowOf(dot.getDrawable()).getCreatedFromResId());
		key(a, page(a).l1, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("晨起瑜伽", name(page(a).l1));
	}

	@Test
	public void syncedListShowsOnNextStart() throws Exception {
		start();
		// The first start syncs the server's list in the background, and the next start shows that
		// list's first lesson.
		waitForSync();
		assertEquals("新课 站姿", name(page(start()).l1));
		// A context for this exact path wins over the catch-all one and answers 500 with no body,
		// so the sync fails and the saved list must stay.
		ContentServer.server.createContext("/sport/com.lanbezo.fuji.json", ex -> ex.sendResponseHeaders(500, -1));
		try {
			start();
			waitForSync();
		} finally {
			// Removed in finally, so later tests get the served file again even if this sync step
			// throws.
			ContentServer.server.removeContext("/sport/com.lanbezo.fuji.json");
		}
		assertEquals("新课 站姿", name(page(start()).l1));
	}

	@Test
	public void itemOpensPlayerAndIsRecorded() {
		MainActivity a = start();
		// Clicking the second slot must start the player and save that lesson's url and name as
		// the one to resume.
		page(a).l2.performClick();
		Intent i = player(a);
		assertEquals("肩颈放松", i.getStringExtra("com.wukongtv.player.stream_title"));
		assertEquals(URL, i.getStringExtra(API));
		assertEquals(URL, a.sharedPreferences.getString("url", null));
		assertEquals("肩颈放松", a.sharedPreferences.getString("name", null));
	}

	@Test
	public void goOnOpensLastPlayed() {
		MainActivity a = start();
		// commit writes synchronously, so onGoOnClicked can read the url straight away.
		a.sharedPreferences.edit().putString("url", URL).commit();
		a.onGoOnClicked(null);
		assertEquals(URL, player(a).getStringExtra(API));
	}

	@Test
	public void canvasDrawsWatchTime() {
		MainActivity a = start();
		// Saved before the second start so that the new activity reads the value when it is
		// created.
		a.sharedPreferences.edit().putLong("total_watch_time", 3000).commit();
		a = start();
		a.change2(null);
		// Drawing on a bare Canvas runs the view's draw path, after which mtime must hold the
		// formatted text.
		a.mCanvasView.draw(new Canvas());
		assertEquals("  1小时0分", a.mCanvasView.mtime);
	}

	@Test
	public void recommendDownloadsOrOpensApp() throws Exception {
		MainActivity a = start();
		a.other(null);
		View ok = ShadowDialog.getLatestDialog().findViewById(R.id.ok);
		// The latch holds the apk request open, so the download is still running when the second
		// click is checked.
		CountDownLatch release = new CountDownLatch(1);
		ContentServer.server.createContext("/sport/com.lanbezo.fuji.apk", ex -> {
			try { release.await(); } catch (InterruptedException e) { }
			ex.close(); // no answer: a failed download
		});
		try {
			ok.performClick();
			assertEquals("开始在后台下载，请稍候", ShadowToast.getTextOfLatestToast());
			// The flag is set while the background download runs; a click at that point only shows
			// the in-progress toast.
			waitFor(() -> MainActivity.mIsThreadRun);
			ok.performClick();
			assertEquals("下载正在进行，请稍候", ShadowToast.getTextOfLatestToast());
			// Releasing the latch closes the connection with no answer, so the download fails and
			// the flag clears.
			release.countDown();
			waitFor(() -> !MainActivity.mIsThreadRun);
		} finally {
			ContentServer.server.removeContext("/sport/com.lanbezo.fuji.apk");
		}
		// A failed download must not start any activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		// With the test context removed, the catch-all serves the apk file; once it has
		// downloaded, the activity starts an intent with the package-archive type.
		ok.performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());

		// Registering a launcher activity for com.example.loseweight makes the package count as
		// installed, so the next click must open that activity instead of downloading.
		ComponentName main = new ComponentName("com.example.loseweight", "Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		ShadowPackageManager pm = shadowOf(a.getPackageManager());
		pm.addActivityIfNotPresent(main); // installs the app
		pm.addIntentFilterForActivity(main, filter);
		ok.performClick();
		assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
	}

	@Test
	public void buyDialogOpensAndCloses() {
		// The buy dialog's ok button must dismiss it.
		start().buy(null);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof BuyDialog && d.isShowing());
		d.findViewById(R.id.ok).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void backAsksBeforeQuit() {
		// Back shows a dialog in which go_on closes the dialog and keeps the activity, while quit
		// finishes the activity.
		MainActivity a = start();
		a.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.go_on).performClick();
		assertFalse(d.isShowing() || a.isFinishing());
		a.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.quit).performClick();
		assertTrue(a.isFinishing());
	}
}
