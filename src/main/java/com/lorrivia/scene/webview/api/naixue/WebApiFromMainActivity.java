/*
 * Acknowledges with CODE_SUCCESS. It then sends result="1" or "0" as CODE_SUCCESS_WITH_DATA, on
 * the same id, from hybrid.isFromMainActivity().
 */
package com.lorrivia.scene.webview.api.naixue;

import android.content.Context;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;

public class WebApiFromMainActivity extends BaseApi<Object> {
    @Override
    public String methodName() {
        return "isFromMainActivity";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, Object argument, String callback) {
        callback(callback, Response.CODE_SUCCESS);
        callback(callback, Response.CODE_SUCCESS_WITH_DATA, "result", hybrid.isFromMainActivity() ? "1" : "0");
    }

}
