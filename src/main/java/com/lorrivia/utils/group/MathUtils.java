package com.lorrivia.utils.group;

import com.lorrivia.utils.Utils;

public class MathUtils {

    private static MathUtils sInstance = new MathUtils();
    public static MathUtils getInstance() { return sInstance; }

    /**
     * dp to pixels on this screen, rounded to the nearest pixel.
     */
    public int dp2px(float dp) {
        return (int) (dp * Utils.CONTEXT().getResources().getDisplayMetrics().density + 0.5f);
    }

}
