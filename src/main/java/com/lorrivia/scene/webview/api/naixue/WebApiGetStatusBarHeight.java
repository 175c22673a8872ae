/*
 * Acknowledges the call, then sends the status bar height under "height". The varargs callback
 * turns the value into its string form.
 */
package com.lorrivia.scene.webview.api.naixue;

import android.content.Context;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;
import com.lorrivia.utils.Utils;

public class WebApiGetStatusBarHeight extends BaseApi<Object> {
    @Override
    public String methodName() {
        return "getStatusBarHeight";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, Object argument, String callback) {
        callback(callback, Response.CODE_SUCCESS);
        callback(callback, Response.CODE_SUCCESS_WITH_DATA,
                "height", Utils.STATUS_BAR().getHeight());
    }
}
