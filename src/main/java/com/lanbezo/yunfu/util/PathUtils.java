/*
 * Resolves, and creates when needed, a named folder under the app's external files directory for a
 * given subfolder.
 */
package com.lanbezo.yunfu.util;

import android.content.Context;

import java.io.File;

public class PathUtils {

    // the app's own folder on external storage: it needs no storage permission
    public static File getDirectory(String name, String parent, Context context) {
        File dir = new File(context.getExternalFilesDir(parent), name);
        // The mkdirs result is ignored: a folder that already exists is fine, and the File is
        // returned either way.
        dir.mkdirs();
        return dir;
    }
}
