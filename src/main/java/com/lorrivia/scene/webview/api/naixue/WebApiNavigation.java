/*
 * Opens a route given by the page. The JSON content is parsed into RequestParam, and its jumpUrl
 * is passed to the router.
 */
package com.lorrivia.scene.webview.api.naixue;

import android.content.Context;
import android.text.TextUtils;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;
import com.lorrivia.utils.Utils;

public class WebApiNavigation extends BaseApi<WebApiNavigation.RequestParam> {
    @Override
    public String methodName() {
        return "navigation";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, RequestParam requestParam, String callback) {
        // A missing body or an empty jumpUrl is rejected with CODE_ERROR_ILLEGAL_ARGUMENT, and no
        // navigation takes place.
        if (requestParam == null || TextUtils.isEmpty(requestParam.jumpUrl)) {
            callback(callback, Response.CODE_ERROR_ILLEGAL_ARGUMENT);
        } else {
            Utils.ROUTER().build(requestParam.jumpUrl).navigation();
            callback(callback, Response.CODE_SUCCESS);
        }
    }

    static class RequestParam {
        /**
         * Filled by Gson from the JSON key "jumpUrl".
         */
        private String jumpUrl;
    }
}
