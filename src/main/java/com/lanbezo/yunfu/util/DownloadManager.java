/*
 * Singleton that downloads a video on a background thread into a file in the app's external
 * storage and posts VideoDownloadStatus events as it goes. Status 1 carries a percentage, status 3
 * follows a failure with progress 0, and status 0 with 100 marks success. The file name depends
 * only on the video id, so a caller can compute the same path with getLocalPath before or after a
 * download to check for a local copy.
 */
package com.lanbezo.yunfu.util;

import android.content.Context;

import com.lanbezo.yunfu.bus.ActivityTracker;
import com.lanbezo.yunfu.model.VideoDownloadStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager {

    private static final DownloadManager instance = new DownloadManager();
    // progress and stops go to the screen that shows them on a bus of their own (Otto refuses a
    // second unregister from one bus); a finished download goes through the app's ActivityTracker
    private final ActivityTracker bus = new ActivityTracker();

    public static DownloadManager getInstance() {
        return instance;
    }

    /**
     * Objects registered here receive the progress and stopped events, and they must be removed
     * through unregister on this same bus.
     */
    public void register(Object object) {
        bus.register(object);
    }

    public void unregister(Object object) {
        bus.unregister(object);
    }

    /**
     * Maps an id to "<id>.mp4" in the downloadedVideo folder under the ttjs external files folder;
     * PathUtils creates that folder as a side effect.
     */
    public String getLocalPath(int id, Context context) {
        return new File(PathUtils.getDirectory("downloadedVideo", "ttjs", context), id + ".mp4").getPath();
    }

    /**
     * Bytes this app may use on the volume that holds dir.
     */
    public long getFreeSpace(File dir) {
        return dir.getUsableSpace();
    }

    public void download(Context context, final VideoDownloadStatus video) {
        // The name comes from the video id's hashCode, passed through Math.abs, so the same
        // videoId always maps to the same path.
        final File file = new File(getLocalPath(Math.abs(video.videoId.hashCode()), context));
        // Each call starts its own thread, and every event is posted from that thread rather than
        // the main thread.
        new Thread() {
            @Override
            public void run() {
                // a half file keeps another name, so it never counts as downloaded
                File part = new File(file.getPath() + ".part");
                try {
                    URLConnection conn = new URL(video.url).openConnection();
                    // Connecting gives up after 8 s and each read after 30 s of silence; either
                    // timeout throws an IOException and ends in a stopped event.
                    conn.setConnectTimeout(8000);
                    conn.setReadTimeout(30000);
                    // getContentLength is -1 when the server sends no length, and then every
                    // progress value is 0.
                    long length = conn.getContentLength();
                    // try-with-resources closes both streams before the rename, so the part file
                    // is complete on disk when it is moved.
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int count;
                        int shown = -1;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            // Percentage of the bytes received so far: for example, 4,096,000 of
                            // 8,192,000 gives 50. Long arithmetic keeps done * 100 from
                            // overflowing on large files.
                            int progress = length > 0 ? (int) (done * 100 / length) : 0;
                            // Posts only when the whole percentage changes, so a download sends at
                            // most 101 progress events instead of one per 8 KB read. With an
                            // unknown length it sends a single event at 0.
                            if (progress != shown) {
                                shown = progress;
                                bus.post(event(video, 1, progress));
                            }
                        }
                    }
                    // renameTo reports failure by returning false, so that case is turned into an
                    // IOException and takes the same cleanup path as a network failure.
                    if (!part.renameTo(file)) {
                        throw new IOException("rename failed");
                    }
                    // The success event carries status 0 and progress 100.
                    ActivityTracker.getInstance().post(event(video, 0, 100));
                } catch (IOException e) {
                    // Deletes the partial file before posting status 3 with progress 0.
                    part.delete();
                    bus.post(event(video, 3, 0));
                }
            }
        }.start();
    }

    /**
     * Copies title, url, videoId and position into a new object, so each posted event is
     * independent of the caller's object and of earlier events.
     */
    private static VideoDownloadStatus event(VideoDownloadStatus video, int status, int progress) {
        VideoDownloadStatus event = new VideoDownloadStatus(video.title, status, video.url, video.videoId, video.position);
        event.progress = progress;
        return event;
    }
}
