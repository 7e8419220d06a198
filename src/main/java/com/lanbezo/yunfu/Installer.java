/*
 * Process-wide singleton that opens an installed app, or else downloads its APK from the
 * configured server and installs it. fetch downloads on a new thread, tries pm when asked, falls
 * back to the system installer, and report posts the chosen code to the listener on the main
 * looper.
 */
package com.lanbezo.yunfu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanbezo.fuji.R;
import com.lanbezo.yogadaren.JsonHandle;
import com.lanbezo.yunfu.util.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class Installer {

    private static final Installer instance = new Installer();

    public static Installer getInstance() {
        return instance;
    }

    public void install(Context context, String packageName) {
        install(context, packageName, null);
    }

    // the listener comes with the call (an overload); the two-argument form reports to no one
    public void install(Context context, String packageName, InstallResultListener listener) {
        // A package with a launch intent counts as installed and is only started; otherwise it is
        // fetched with the shell install tried first.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            context.startActivity(launch);
        } else {
            fetch(context, packageName, true, listener);
        }
    }

    // fetches <server>apk/<packageName>.apk on a background thread, installs it through the
    // shell's pm when asked and able, else hands it to the system installer
    public void fetch(final Context context, final String packageName, final boolean shell,
                      final InstallResultListener listener) {
        // For example, package a.b gives the server base followed by apk/a.b.apk.
        final String url = context.getString(R.string.server) + "apk/" + packageName + ".apk";
        new Thread() {
            @Override
            public void run() {
                int result;
                // Stored as packageName.apk in the apk directory, replacing any earlier download
                // of the same package.
                File apk = new File(PathUtils.getDirectory("apk", "ttjs", context), packageName + ".apk");
                try {
                    // Both streams are closed before installing, so the file is complete when pm
                    // or the installer reads it.
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apk)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    // When pm fails, the system installer is tried instead of reporting 3.
                    if (shell && shellInstall(apk)) {
                        result = 1;
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                        // NEW_TASK is needed because context may not be an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        result = 2;
                    }
                } catch (Exception e) {
                    // Any exception from the download or from starting the installer ends here as
                    // result 3.
                    result = 3;
                }
                report(listener, result);
            }
        }.start();
    }

    /**
     * Runs pm install -r on the file and reads its whole output; it is true only when that output
     * contains Success, and false when the process cannot start.
     */
    private static boolean shellInstall(File apk) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"pm", "install", "-r", apk.getPath()});
            // older pm exits with 0 even on failure: its answer tells
            return JsonHandle.convertStreamToString(process.getInputStream()).contains("Success");
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Without a listener nothing is posted; otherwise the result is delivered on the main looper
     * because fetch runs on its own thread.
     */
    private static void report(final InstallResultListener listener, final int result) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onResult(result);
                }
            });
        }
    }
}
