/*
 * Reports a failed API construction to the page: it answers the callback with CODE_ERROR_INIT_FAIL
 * and the exception's string form as the result.
 */
package com.lorrivia.scene.webview.api;

import android.content.Context;

import com.lorrivia.scene.webview.NXWebView;

public class ErrorApi extends BaseApi<Object> {
    private Exception exception;

    public ErrorApi(Exception e) {
        this.exception = e;
    }

    @Override
    public String methodName() {
        return "Error";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, Object argument, String callback) {
        callback(callback,
                Response.CODE_ERROR_INIT_FAIL,
                "" + exception);
    }
}
