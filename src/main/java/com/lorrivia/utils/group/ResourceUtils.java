/*
 * Looks up strings and colours through the context from Utils.CONTEXT(), so callers need no
 * Context of their own.
 */
package com.lorrivia.utils.group;

import android.graphics.Color;

import androidx.core.content.ContextCompat;

import com.lorrivia.utils.Utils;

public class ResourceUtils {

    private static ResourceUtils sInstance = new ResourceUtils();
    public static ResourceUtils getInstance() { return sInstance; }

    public String getString(int resId) {
        return Utils.CONTEXT().getString(resId);
    }

    public int getColor(int resId) {
        return ContextCompat.getColor(Utils.CONTEXT(), resId);
    }

    /**
     * @param color "#RRGGBB" or "#AARRGGBB"
     */
    public int getColor(String color) {
        // Parses a literal colour, not a resource; Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        return Color.parseColor(color);
    }

}
