/*
 * Builds toasts from the app-wide context in Utils, so callers need no Context of their own but
 * still must call show().
 */
package com.lorrivia.ui.widget;

import android.widget.Toast;

import com.lorrivia.utils.Utils;

public class NXToast {


    public static Toast makeText(String text, int duration) {
        return Toast.makeText(Utils.CONTEXT(), text, duration);
    }

    public static Toast makeText(int resId, int duration) {
        return Toast.makeText(Utils.CONTEXT(), resId, duration);
    }
}
