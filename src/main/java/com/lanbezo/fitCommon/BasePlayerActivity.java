/*
 * Drives one full-screen MediaPlayer for a subclass that supplies the views and reacts through the
 * abstract hooks. The subclass calls startPlayback with the stream map to choose the source and
 * title, then initPlayer to build the surface, add its views and open that source. Player
 * callbacks, D-pad keys and lifecycle events update the shared flags (started, prepared, paused,
 * holding) and are turned into the onPlay, onSeek, onHold and onBuffer hooks. A main-looper
 * handler ticks once a second for progress. A source switch through playLocal keeps the position
 * and seeks back to it when the new player is prepared.
 */
package com.lanbezo.fitCommon;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.HashMap;

public abstract class BasePlayerActivity extends Activity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        SurfaceHolder.Callback, Handler.Callback {

    /**
     * Message codes for ticker: TICK reschedules itself every second, and ERROR carries a failed
     * setDataSource from open into onError.
     */
    private static final int TICK = 1;
    private static final int ERROR = 2;
    /**
     * Milliseconds moved per press or repeat of left or right; going back is clamped at 0.
     */
    private static final int SEEK_STEP = 10000;

    protected Player player;
    /**
     * Bound to the main looper with this activity as its callback, so TICK and ERROR are handled
     * by handleMessage on the UI thread.
     */
    private final Handler ticker = new Handler(Looper.getMainLooper(), this);
    private String url;
    /**
     * Kept so that open can hand the surface to each new player and a source switch keeps the
     * picture.
     */
    private SurfaceHolder display;
    /**
     * Set only by the first onPrepared; later preparations, after playLocal, report onBufferEnd
     * instead of the ready and started hooks.
     */
    private boolean started;
    private boolean prepared;
    private boolean paused;
    /**
     * True while a left or right key repeats, so that onKeyUp reports onHoldFinished instead of
     * onSeekFinished.
     */
    private boolean holding;
    /**
     * Set by onStop only when playback was running, so onRestart resumes what onStop paused and
     * leaves a user's pause alone.
     */
    private boolean resumeOnRestart;
    /**
     * Position in milliseconds that survives open, so onPrepared can seek back to it; it is also
     * returned while no player is prepared.
     */
    private int lastPosition;

    public static class Player extends MediaPlayer {

        boolean buffering;

        public boolean isBuffering() {
            return buffering;
        }
    }

    public abstract void addPlayerViews(ViewGroup container);
    public abstract void onPlayerReady();
    public abstract void onPlayStarted();
    public abstract void onPlayPaused();
    public abstract void onPlayResumed();
    public abstract void onPlayCompleted();
    public abstract void onSeekStarted();
    public abstract void onSeekFinished();
    public abstract void onHoldStarted();
    public abstract void onHoldFinished();
    public abstract void onPlayError();
    public abstract void onBufferStart();
    public abstract void onBufferEnd();
    public abstract void onProgressTick();

    /**
     * Must run before initPlayer: it only picks url, preferring the local path key over the stream
     * key, and sets the title; nothing is opened here.
     */
    public void startPlayback(HashMap<String, String> info) {
        String localPath = info.get("com.wukongtv.player.localPath");
        url = localPath != null ? localPath : info.get("com.wukongtv.player.stream_api");
        setTitle(info.get("com.wukongtv.player.stream_title"));
    }

    /**
     * The subclass views are added after the SurfaceView, so they are drawn above the video.
     */
    public void initPlayer() {
        FrameLayout container = new FrameLayout(this);
        SurfaceView surface = new SurfaceView(this);
        surface.getHolder().addCallback(this);
        container.addView(surface);
        addPlayerViews(container);
        setContentView(container);
        open(url);
    }

    /**
     * Releases the previous player and prepares a new one asynchronously, with this activity as
     * every listener; onPrepared continues from there. A synchronous IOException is posted as
     * ERROR, so the failure reaches onError through the handler.
     */
    private void open(String path) {
        if (player != null) {
            player.release();
        }
        prepared = false;
        player = new Player();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setDisplay(display);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            ticker.sendEmptyMessage(ERROR);
        }
    }

    public int getPosition() {
        if (prepared) {
            lastPosition = player.getCurrentPosition();
        }
        return lastPosition;
    }

    public void playLocal(String path) {
        // Saves the position before open releases the player, so onPrepared can seek the new file
        // to the same point.
        getPosition();
        // changing the source is a pause for buffering: onBufferEnd comes when the file plays
        onBufferStart();
        open(path);
    }

    public void resumeFromDialog() {
        if (paused) {
            paused = false;
            player.start();
            onPlayResumed();
        }
    }

    public void refreshPlayer() {
        onProgressTick();
    }

    /**
     * Seeks back when lastPosition is above 0, then starts unless the user paused meanwhile. The
     * first call reports ready and started and begins the 1 s tick.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (lastPosition > 0) {
            mp.seekTo(lastPosition);
        }
        if (!paused) {
            mp.start();
        }
        if (started) {
            onBufferEnd();
        } else {
            started = true;
            onPlayerReady();
            onPlayStarted();
            ticker.sendEmptyMessageDelayed(TICK, 1000);
        }
    }

    /**
     * TICK reports progress only while prepared and not paused, but it always reschedules itself
     * until onError, onCompletion or onDestroy removes it.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == TICK) {
            if (prepared && !paused) {
                onProgressTick();
            }
            ticker.sendEmptyMessageDelayed(TICK, 1000);
        } else {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            player.buffering = true;
            onBufferStart();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            player.buffering = false;
            onBufferEnd();
        }
        return true;
    }

    /**
     * Saves the position before clearing prepared; returning true keeps MediaPlayer from also
     * calling onCompletion.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        getPosition();
        prepared = false;
        ticker.removeMessages(TICK);
        onPlayError();
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        ticker.removeMessages(TICK);
        onPlayCompleted();
    }

    /**
     * Before preparation every key gets the default handling. Left and right seek from the current
     * position on each press and repeat. For example, left at 5000 ms seeks to max(0, 5000 -
     * 10000) = 0.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!prepared) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (paused) {
                    resumeFromDialog();
                } else {
                    player.pause();
                    paused = true;
                    onPlayPaused();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (event.getRepeatCount() == 0) {
                    onSeekStarted();
                } else if (!holding) {
                    holding = true;
                    onHoldStarted();
                }
                int step = keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? SEEK_STEP : -SEEK_STEP;
                player.seekTo(Math.max(0, player.getCurrentPosition() + step));
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Closes whichever gesture onKeyDown opened: a hold if a repeat happened, else a single seek.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (prepared && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            if (holding) {
                holding = false;
                onHoldFinished();
            } else {
                onSeekFinished();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        display = holder;
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        display = null;
    }

    /**
     * Pauses only running playback and remembers that it did.
     */
    @Override
    protected void onStop() {
        super.onStop();
        resumeOnRestart = prepared && !paused;
        if (resumeOnRestart) {
            player.pause();
            paused = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (resumeOnRestart) {
            resumeFromDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending tick and error so that none runs against the released player.
        ticker.removeCallbacksAndMessages(null);
        player.release();
    }
}
