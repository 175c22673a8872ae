/*
 * Lets the page take over back presses. It installs an OnBackPressedCallback on the hybrid, then
 * acknowledges the call right away.
 */
package com.lorrivia.scene.webview.api.naixue;

import android.content.Context;

import androidx.activity.OnBackPressedCallback;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;

public class WebApiBackPress extends BaseApi<Object> {
    @Override
    public String methodName() {
        return "setBackPressListener";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, Object argument, String callback) {
        // Created enabled, so it handles back presses. Every press sends backPress=1 as
        // CODE_SUCCESS_WITH_DATA on the same callback id.
        hybrid.setOnBackPressCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                callback(callback, Response.CODE_SUCCESS_WITH_DATA, "backPress", "1");
            }
        });
        callback(callback, Response.CODE_SUCCESS);
    }
}
