/*
 * Receives the result code from Installer, always on the main thread.
 */
package com.lanbezo.yunfu;

public interface InstallResultListener {

    // 1 installed by the shell's package manager, 2 handed to the system installer, 3 failed
    void onResult(int result);
}
