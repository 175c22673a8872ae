/*
 * Holds only its shared instance and accessor, nothing else.
 */
package com.lorrivia.utils.group;

public class ShareUtils {

    private static ShareUtils sInstance = new ShareUtils();
    public static ShareUtils getInstance() { return sInstance; }

}
