/*
 * Static logging helpers that build the message with String.format before passing it to
 * android.util.Log; the debug level discards everything it is given.
 */
package com.lorrivia.utils;

import android.util.Log;

public class NXLog {

    public static void i(String TAG, String format, Object... arg) {
        Log.i(TAG, String.format(format, arg));
    }
    public static void w(String TAG, String format, Object... arg) {
        Log.w(TAG, String.format(format, arg));
    }

    //Debug日志已关闭, 不输出
    public static void d(String TAG, String format, Object... arg) {
    }

}
