/*
 * Plays one video on top of BasePlayerActivity. onCreate reads the stream URL, id, title, calorie
 * rate and download status from the intent, then starts either local or streamed playback and
 * creates the handler. The base class then drives the on* callbacks. CalorieUpdater runs on the
 * handler during playback and is stopped for pauses, seeks, holds and buffering. onProgressTick
 * updates the position and progress ring, shows a calorie summary 30 s before the end, and offers
 * a download after long buffering. Download status events, received while resumed, show a progress
 * dialog and switch playback to the local file when the download finishes. The package-visible
 * fields are shared with the helper classes.
 */
package com.lanbezo.yunfu.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanbezo.fitCommon.BasePlayerActivity;
import com.lanbezo.fuji.R;
import com.lanbezo.yunfu.InstallResultListener;
import com.lanbezo.yunfu.bus.ActivityTracker;
import com.lanbezo.yunfu.data.ContentRepository;
import com.lanbezo.yunfu.dialog.ConfirmDialog;
import com.lanbezo.yunfu.dialog.DownloadProgressDialog;
import com.lanbezo.yunfu.dialog.ErrorDialog;
import com.lanbezo.yunfu.dialog.PauseDialog3;
import com.lanbezo.yunfu.dialog.PauseListener;
import com.lanbezo.yunfu.dialog.WaitDialog;
import com.lanbezo.yunfu.model.VideoDownloadStatus;
import com.lanbezo.yunfu.util.AppConfig;
import com.lanbezo.yunfu.util.DownloadManager;
import com.lanbezo.yunfu.util.TimeUtils;
import com.lanbezo.yunfu.util.ViewUtils;
import com.lanbezo.yunfu.view.WukongProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;

public class PlayerActivity extends BasePlayerActivity {

    private String streamTitle;
    private String videoId;
    private String position;
    private ImageView qrImage;
    private TextView positionView;
    private WukongProgressBar progressBar;
    /**
     * Parsed from the calorie extra, and 0 when that extra is missing or not a number. A value of
     * 0 hides the progress ring, the calorie text and the position text.
     */
    float calorieRate;
    TextView calorieView;
    /**
     * True only between onResume and onPause. The pause, error and back dialogs open only while it
     * is true.
     */
    private boolean playing;
    private RelativeLayout targetLayout;
    private TextView targetText;
    /**
     * Ensures the calorie summary is shown at most once for this activity.
     */
    private boolean calorieAlerted = false;
    private String videoName = null;
    /**
     * Comes from the "videoStatus" extra and defaults to 2. A value of 0 plays the local file, a
     * downloading event sets it to 1, and the download offer appears only while it is 2.
     */
    private int videoStatus;
    private DisplayImageOptions displayOptions;
    /**
     * Counts progress ticks that pass while buffering. It is never reset, and the offer fires only
     * at exactly 20.
     */
    private int bufferingTicks = 0;
    private View bufferingView;
    private ImageView bufferingSpin;
    private boolean buffering;
    private boolean downloaded = false;
    private boolean promptShown = false;
    private String localPath;
    private long startTime = 0;
    private DownloadManager downloadManager;
    DownloadProgressDialog downloadDialog;
    ConfirmDialog confirmDialog;
    WaitDialog waitDialog;
    private VideoDownloadStatus downloadStatus;
    private PauseListener pauseListener = new PlayerPauseListener(this);
    /**
     * The highest calorie value reached so far. CalorieUpdater writes it, and formatCalorie reads
     * it.
     */
    double calorie = 0.0f;
    Runnable calorieUpdater = new CalorieUpdater(this);
    private InstallResultListener installListener = new PlayerInstallListener(this);
    /**
     * Stays null until the end of onCreate, which is why the start and stop helpers check it.
     */
    Handler handler;

    /**
     * Converts milliseconds to whole minutes with integer division: 1,530,000 ms gives 25, and
     * 59,999 ms gives 0. The text is assembled from resource strings around the name, the minutes
     * and the calorie value, and rendered as HTML. It then slides in from 600 px to the left over
     * one second and stays in place because of fillAfter.
     */
    private void showCalorieHint(int duration) {
        targetLayout.setVisibility(View.VISIBLE);
        duration = duration / 1000 / 60;
        String calorieValue = "0.00";
        if (!TextUtils.isEmpty(this.formatCalorie())) {
            calorieValue = this.formatCalorie();
        }
        String textInfo = this.getResources().getString(R.string.msg13)
                + videoName
                + this.getResources().getString(R.string.msg14)
                + duration
                + this.getResources().getString(R.string.msg15)
                + calorieValue
                + this.getResources().getString(R.string.msg16);
        targetText.setText(Html.fromHtml(textInfo));
        TranslateAnimation a = new TranslateAnimation(-600, 0, 0, 0);
        a.setDuration(1000);
        a.setFillAfter(true);

        targetLayout.startAnimation(a);
    }

    /**
     * Keeps the buffering flag in step with the overlay, because the flag drives bufferingTicks.
     * When buffering starts, the spinner's frame animation is started if onStart has installed one
     * as its background.
     */
    private void setBuffering(boolean buffering) {
        if (buffering) {
            this.buffering = true;
            bufferingView.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) bufferingSpin
                    .getBackground();
            if (null != frameAnimation) {
                frameAnimation.start();
            }
        } else {
            this.buffering = false;
            bufferingSpin.clearAnimation();
            bufferingView.setVisibility(View.GONE);
        }
    }

    /**
     * Posting while an earlier post is still pending would run two update loops in parallel. Each
     * stop call removes every pending post of calorieUpdater.
     */
    private void startCalorieUpdates() {
        if (handler != null) {
            handler.post(calorieUpdater);
        }
    }

    private void stopCalorieUpdates() {
        if (handler != null) {
            handler.removeCallbacks(calorieUpdater);
        }
    }

    /**
     * Inflates the overlay (spinner, calorie hint, QR image, progress ring) into the base class's
     * container. The QR URL is AppConfig.qrUrl when set, and otherwise the R.string.erweima
     * resource. Whether the progress views are hidden depends on calorieRate, which onCreate
     * parses before startPlayback and initPlayer run.
     */
    @Override
    public void addPlayerViews(ViewGroup container) {
        View playerView = View.inflate(this,
                R.layout.activity_player, null);
        bufferingView = playerView.findViewById(R.id.buffering);
        bufferingSpin = (ImageView) playerView.findViewById(R.id.buffering_spin);
        targetLayout = (RelativeLayout) playerView.findViewById(R.id.rl_target);
        targetText = (TextView) playerView.findViewById(R.id.tv_player_target);
        qrImage = (ImageView) playerView.findViewById(R.id.erweima);
        String qrUrl = AppConfig.qrUrl == null ? getString(R.string.erweima) : AppConfig.qrUrl;
        ImageLoader.getInstance().displayImage(qrUrl, qrImage, displayOptions);
        LinearLayout progressContainer = (LinearLayout) playerView
                .findViewById(R.id.wukongProgressBarView);
        progressBar = (WukongProgressBar) playerView.findViewById(R.id.wukongProgressBar);
        calorieView = (TextView) playerView.findViewById(R.id.calorie);

        positionView = (TextView) playerView.findViewById(R.id.video_position);
        if (calorieRate == 0) {
            progressContainer.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            calorieView.setVisibility(View.GONE);
            positionView.setVisibility(View.GONE);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(playerView, params);
    }

    @Override
    public void onPlayerReady() {

    }

    @Override
    public void onPlayStarted() {
        // A positive startTime marks that playback really began. onPlayCompleted relies on it.
        startTime = System.currentTimeMillis();
        handler.post(calorieUpdater);
    }

    @Override
    public void onPlayPaused() {
        stopCalorieUpdates();
        // Request code 0 makes onActivityResult resume the player after the pause screen closes.
        // No dialog opens when the pause happens while the activity is in the background.
        if (playing) {
            Intent pauseIntent = new Intent(this, PauseDialog3.class);
            pauseIntent.putExtra("type", "pause");
            startActivityForResult(pauseIntent, 0);
        }
    }

    @Override
    public void onPlayResumed() {
        startCalorieUpdates();
    }

    @Override
    public void onPlayCompleted() {
        // A completion before onPlayStarted has run is neither counted nor allowed to close the
        // screen.
        if (startTime > 0) {
            MobclickAgent.onEvent(this,
                    "v3_video_play_completion", streamTitle);
            finish();
        }
    }

    @Override
    public void onSeekStarted() {
        stopCalorieUpdates();
    }

    @Override
    public void onSeekFinished() {
        startCalorieUpdates();
    }

    @Override
    public void onHoldStarted() {
        stopCalorieUpdates();
    }

    @Override
    public void onHoldFinished() {
        startCalorieUpdates();
    }

    @Override
    public void onPlayError() {
        // The error dialog appears only in the foreground, but the analytics event and the server
        // report are always sent.
        if (playing) {
            setBuffering(false);
            ErrorDialog dialog = new ErrorDialog(this, R.style.error);
            dialog.setQuitListener(new PlayerQuitListener(this));
            dialog.show();
        }
        MobclickAgent.onEvent(this,
                "v3_video_play_error", streamTitle + "|" + videoId);
        ContentRepository.getInstance().reportPlayError(this, videoId, position);
    }

    @Override
    public void onBufferStart() {
        stopCalorieUpdates();
        setBuffering(true);
    }

    @Override
    public void onBufferEnd() {
        startCalorieUpdates();
        setBuffering(false);
    }

    @Override
    public void onProgressTick() {
        if (player != null && !TextUtils.isEmpty(videoName)) {
            // Worked case: with a duration of 600,000 ms and a position of 575,000 ms, the
            // remaining 25,000 ms is within 30,000. The hint then shows 575,000 / 1000 / 60 = 9
            // minutes.
            int duration = player.getDuration();
            int currentPosition = player.getCurrentPosition();
            if (!calorieAlerted && duration > 0) {
                if (duration - currentPosition <= 30000) {
                    showCalorieHint(currentPosition);
                    calorieAlerted = true;
                }
            }

        }
        if (null != player) {
            int currentPosition = player.getCurrentPosition();
            if (positionView != null) {
                positionView.setText(TimeUtils.formatTime(currentPosition));
            }
            if (progressBar != null) {
                int duration = player.getDuration();
                if (duration != 0) {
                    // Maps the position onto 0 to 360 for the ring. For example, 150,000 ms of
                    // 600,000 ms gives 90. The long cast matters because at 7,200,000 ms,
                    // 7,200,000 × 360 is larger than Integer.MAX_VALUE.
                    long percent = (long) currentPosition * 360 / duration;
                    progressBar.setProgress((int) percent);
                }
            }
            // Hides the overlay that onStart turned on once the player reports actual playback.
            if (player.isPlaying() && !player.isBuffering()) {
                setBuffering(false);
            }
        }
        if (buffering) {
            bufferingTicks++;
        }
        // offer the download after long buffering of a video not yet downloaded
        if (bufferingTicks == 20 && videoStatus == 2 && !downloaded && !promptShown) {
            // promptShown together with the exact count of 20 lets the offer appear only once.
            // Message 295, sent 40 s later, makes PlayerHandler dismiss the confirm dialog.
            promptShown = true;
            confirmDialog = new ConfirmDialog(this, false, false, downloadStatus);
            confirmDialog.setPauseListener(pauseListener);
            confirmDialog.show();
            if (handler != null) {
                handler.sendEmptyMessageDelayed(295, 40000);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 0 comes from the pause screen and resumes playback. Code 1 comes from the quit
        // screen and closes the player whatever its result code is.
        switch (requestCode) {
            case 0:
                resumeFromDialog();
                refreshPlayer();
                break;
            case 1:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the quit screen only while playing. super is never called, so back never
        // finishes this activity directly.
        if (playing) {
            Intent pauseIntent = new Intent(this, PauseDialog3.class);
            pauseIntent.putExtra("type", "quit");
            startActivityForResult(pauseIntent, 1);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent oldIntent = getIntent();
        String url = oldIntent.getStringExtra("com.wukongtv.player.stream_api");
        videoId = oldIntent.getStringExtra("com.wukongtv.player.videoid");
        streamTitle = oldIntent.getStringExtra("com.wukongtv.player.stream_title");
        videoName = streamTitle;
        String calorieText = oldIntent.getStringExtra("com.wukongtc.player.calorie");
        position = oldIntent.getStringExtra("pos");
        HashMap<String, String> intentInfo = new HashMap<String, String>();
        // The URL passed to the player comes from ContentRepository, built from the video id and
        // the raw stream URL in the extra.
        intentInfo.put("com.wukongtv.player.stream_api", ContentRepository.getInstance().getPlayUrl(this, videoId, url));
        intentInfo.put("com.wukongtv.player.stream_title", streamTitle);
        try {
            calorieRate = Float.parseFloat(calorieText);
        } catch (Exception ex) {
            calorieRate = 0.0f;
        }
        videoStatus = oldIntent
                .getIntExtra("videoStatus", 2);

        // 0: the video has already been downloaded
        if (videoStatus == 0) {
            // The local file is keyed on the absolute value of videoId.hashCode(). The
            // download-finished handler uses the same key, so both resolve the same file.
            localPath = DownloadManager.getInstance().getLocalPath(Math.abs(videoId.hashCode()), this);
            intentInfo.put("com.wukongtv.player.localPath", localPath);
            this.startPlayback(intentInfo);
            downloaded = true;
        } else {
            this.startPlayback(intentInfo);
        }
        // download url
        String downloadUrl = ContentRepository.getInstance().getDownloadUrl(this, videoId, url);
        // Carried into the ConfirmDialog that the buffering offer opens.
        downloadStatus = new VideoDownloadStatus(streamTitle, videoStatus,
                downloadUrl, videoId, position);
        displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.erwei)
                .showImageOnFail(R.drawable.erwei).cacheInMemory(false).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
        this.initPlayer();
        startQrAnimation();
        downloadManager = DownloadManager.getInstance();
        // Created last, so the helpers that check handler for null skip any call made before this
        // point.
        handler = new PlayerHandler(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        playing = false;
        MobclickAgent.onPause(this);
        ActivityTracker.getInstance().unregister(this);
        // Paired with the register call in onResume, so download status events arrive only while
        // resumed.
        downloadManager.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recorded on every resume, not only on the first start.
        MobclickAgent.onEvent(this,
                "new_video_play", streamTitle);
        playing = true;
        MobclickAgent.onResume(this);
        ActivityTracker.getInstance().register(this);
        downloadManager.register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnimationDrawable frameAnimation = ViewUtils.loadSpinner(this);
        bufferingSpin.setBackgroundDrawable(frameAnimation);
        // The buffering overlay is shown from every onStart until onBufferEnd or onProgressTick
        // hides it.
        setBuffering(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reports the position in whole seconds, so 95,400 ms is sent as 95.
        ContentRepository.getInstance().reportProgress(this, videoId, getPosition() / 1000, position);

        if (bufferingSpin != null) {
            ViewUtils.stopSpinner(bufferingSpin);
        }
        if (handler != null) {
            // Passing null removes every callback and message. This ends the CalorieUpdater loop
            // and drops the pending 295 and 296 dismissals.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadStatus != null) {
            downloadStatus = null;
        }
    }

    @Subscribe
    public void onVideoDownloadStatusChange(VideoDownloadStatus status) {
        if (status != null) {
            int vstatus = status.status;
            String itemId = status.videoId;
            switch (vstatus) {
                // The finished case closes the progress dialog and shows a wait dialog that
                // message 296 dismisses after 2 s. It then switches playback to the local file and
                // marks the video as downloaded, which blocks further download offers.
                case 0: // download finished
                    if (!TextUtils.isEmpty(itemId)) {
                        if ((itemId.equals(videoId))) {
                            if (downloadDialog != null) {
                                downloadDialog.dismiss();
                            }
                            waitDialog = new WaitDialog(this);
                            waitDialog.show();
                            handler.sendEmptyMessageDelayed(296, 2000);
                            localPath = DownloadManager.getInstance().getLocalPath(Math.abs(videoId.hashCode()), this);
                            playLocal(localPath);
                            downloaded = true;
                            setBuffering(false);
                        }
                    }
                    break;
                case 1: // downloading
                    if (!TextUtils.isEmpty(itemId)) {
                        if ((itemId.equals(videoId))) {
                            videoStatus = 1;
                            // The first downloading event only creates and shows the dialog. Later
                            // events pass their progress to it.
                            if (downloadDialog == null) {
                                downloadDialog = new DownloadProgressDialog(this);
                                downloadDialog.show();
                            } else {
                                downloadDialog.setProgress(status.progress);
                            }
                        }
                    }
                    break;
                case 3: // download stopped
                    if (!TextUtils.isEmpty(itemId)) {
                        if ((itemId.equals(videoId))) {
                            if (downloadDialog != null) {
                                downloadDialog.dismiss();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scales the QR image from 10% to full size while rotating it one full turn around its centre,
     * over 2 s. qrImage is assigned in addPlayerViews, which must have run before this call.
     */
    public void startQrAnimation() {
        ScaleAnimation scale = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(2000);
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);

        AnimationSet set = new AnimationSet(true);

        set.addAnimation(scale);
        set.addAnimation(rotate);
        set.start();
        set.startNow();
        qrImage.startAnimation(set);
    }

    /**
     * Uses the same three-digit, one-decimal pattern as CalorieUpdater, so the hint matches the
     * on-screen counter.
     */
    public String formatCalorie() {
        DecimalFormat df = new DecimalFormat("##000.0");
        return df.format(calorie);
    }
}
