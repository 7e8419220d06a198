/*
 * Mutable record of one video download: the video's identity fields, a status code and a progress
 * percentage. DownloadManager builds a fresh copy of it for each event it posts.
 */
package com.lanbezo.yunfu.model;

public class VideoDownloadStatus {

    public String title;
    // 0 finished, 1 downloading, 2 not downloaded, 3 stopped
    public int status;
    public String url;
    public String videoId;
    public String position;
    /**
     * Percentage from 0 to 100, set after construction; the constructor leaves it at 0.
     */
    public int progress;

    public VideoDownloadStatus(String title, int status, String url, String videoId, String position) {
        this.title = title;
        this.status = status;
        this.url = url;
        this.videoId = videoId;
        this.position = position;
    }
}
