/*
 * Acknowledges the call, then starts login and reports the outcome on the same callback id.
 */
package com.lorrivia.scene.webview.api.naixue;

import android.content.Context;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;
import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.LoginUtils;

public class WebApiLogin extends BaseApi<Object> {
    @Override
    public String methodName() {
        return "login";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, Object argument, String callback) {
        callback(callback, Response.CODE_SUCCESS);
        Utils.LOGIN().login(new LoginUtils.ILoginCallback() {
            @Override
            public void onSuccess(String token) {
                callback(callback, Response.CODE_SUCCESS_WITH_DATA,
                        "cookie", Utils.APP().getCookieStringESC());
            }

            @Override
            public void onFail() {
                // Failure is still sent as CODE_SUCCESS_WITH_DATA, not an error code. The page
                // tells it apart only by the empty cookie value.
                callback(callback, Response.CODE_SUCCESS_WITH_DATA,
                        "cookie", "");
            }
        });
    }
}
