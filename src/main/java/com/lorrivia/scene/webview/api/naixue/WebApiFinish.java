/*
 * Closes the hosting screen when the context is an Activity. With any other context nothing is
 * finished, but CODE_SUCCESS is still sent.
 */
package com.lorrivia.scene.webview.api.naixue;

import android.app.Activity;
import android.content.Context;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;

public class WebApiFinish extends BaseApi<Object> {

    @Override
    public String methodName() {
        return "finish";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, Object argument, String callback) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        callback(callback, Response.CODE_SUCCESS);
    }
}
