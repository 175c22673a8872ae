/*
 * Puts the given text on the system clipboard as a plain-text clip labelled "wechat-code",
 * replacing the current clip, using the app-wide context from Utils.
 */
package com.lorrivia.test;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.lorrivia.utils.Utils;

public class TestUtils {

    public static void addToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) Utils.CONTEXT().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData data = ClipData.newPlainText("wechat-code", text);
        clipboardManager.setPrimaryClip(data);
    }
}
