package com.lorrivia.utils.group;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * The distribution channel, from the manifest meta-data "CHANNEL" that a channel build sets.
 */
public class ChannelUtil {

    private static String sChannel;

    /**
     * @return the manifest's channel, or defaultChannel when the build names none
     */
    public static String getChannel(Context context, String defaultChannel) {
        if (sChannel == null) {
            String channel = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    channel = metaData.getString("CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            sChannel = TextUtils.isEmpty(channel) ? defaultChannel : channel;
        }
        return sChannel;
    }

}
