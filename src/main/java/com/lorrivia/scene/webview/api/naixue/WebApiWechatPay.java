/*
 * Starts a WeChat payment from WXPayParam parsed out of the page's JSON. The result comes back on
 * the same callback id: CODE_SUCCESS_WITH_DATA on success, or CODE_ERROR_EXECUTE_FAIL with errCode
 * and errStr on failure.
 */
package com.lorrivia.scene.webview.api.naixue;

import android.content.Context;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;
import com.lorrivia.wxapi.WXApi;
import com.lorrivia.wxapi.WXPayParam;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WebApiWechatPay extends BaseApi<WXPayParam> {
    @Override
    public String methodName() {
        return "wechatPay";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, WXPayParam wxPayParam, String callback) {
        if (wxPayParam == null) {
            // A null parameter, for example content "null", is rejected and no payment is started.
            callback(callback, Response.CODE_ERROR_ILLEGAL_ARGUMENT);
        } else {
            WXApi.getInstance().pay(wxPayParam, new WXApi.PayCallback() {
                @Override
                public void onSuccess(BaseResp resp) {
                    // Carries no data; the two-argument callback sends an empty result string.
                    callback(callback, Response.CODE_SUCCESS_WITH_DATA);
                }

                @Override
                public void onFail(BaseResp baseResp) {
                    // errCode is an int and is turned into a string. For example, -2 becomes "-2"
                    // in the JSON map.
                    callback(callback, Response.CODE_ERROR_EXECUTE_FAIL,
                            "errCode", baseResp.errCode,
                            "errStr", baseResp.errStr);
                }
            });
            // Sent once pay() returns, as the acknowledgement of the request. The payment outcome
            // arrives through PayCallback.
            callback(callback, Response.CODE_SUCCESS);
        }
    }
}
