/*
 * Single-method callback interface whose implementers supply onQuit, which takes no arguments and
 * returns nothing.
 */
package com.lanbezo.yunfu.dialog;

public interface QuitListener {

    void onQuit();
}
