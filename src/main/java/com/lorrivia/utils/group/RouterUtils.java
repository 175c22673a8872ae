package com.lorrivia.utils.group;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;

public class RouterUtils {

    private static RouterUtils sInstance = new RouterUtils();
    public static RouterUtils getInstance() { return sInstance; }

    /**
     * @param url a route path ("/core/main") or a scheme link
     *            ("lorrivia://app/core/web?url=..."), whose query values become extras
     */
    public Postcard build(String url) {
        if (url.startsWith("/")) {
            return ARouter.getInstance().build(url);
        }
        return build(Uri.parse(url));
    }

    public Postcard build(Uri uri) {
        return ARouter.getInstance().build(uri);
    }

    /**
     * Back to a fresh main screen (it shows the new login state): the screens above an existing
     * one close with it.
     */
    public void navigationToMain(Context context) {
        build("/core/main")
                .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .navigation(context);
    }

}
