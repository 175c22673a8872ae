/*
 * Answers a call to an unregistered method with CODE_ERROR_METHOD_NOT_FOUND and a message naming
 * it. For example, "foo" gives "METHOD foo() NOT FOUND!".
 */
package com.lorrivia.scene.webview.api;

import android.content.Context;

import com.lorrivia.scene.webview.NXWebView;

public class NotFoundApi extends BaseApi<Object> {
    private final String notFoundMethodName;

    public NotFoundApi(String notFoundMethodName) {
        this.notFoundMethodName = notFoundMethodName;
    }

    @Override
    public String methodName() {
        return "NotFound";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, Object argument, String callback) {
        callback(callback,
                Response.CODE_ERROR_METHOD_NOT_FOUND,
                "METHOD " + notFoundMethodName + "() NOT FOUND!");
    }
}
