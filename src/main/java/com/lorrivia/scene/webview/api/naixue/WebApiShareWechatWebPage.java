/*
 * Web page bridge method that shares a web page through WXApi. Parameters without a page URL get
 * an illegal-argument answer and nothing is shared. Otherwise the callback is answered with
 * CODE_SUCCESS once shareWebPage returns. The same callback is answered again by ShareCallback
 * with the share's success or its error code and message.
 */
package com.lorrivia.scene.webview.api.naixue;

import android.content.Context;
import android.text.TextUtils;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;
import com.lorrivia.wxapi.WXApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WebApiShareWechatWebPage extends BaseApi<WebApiShareWechatWebPage.RequestParam> {
    @Override
    public String methodName() {
        // The name the web page uses to call this method.
        return "shareWechatWebPage";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, RequestParam requestParam, String callback) {
        // A null parameter object or an empty webpageUrl is rejected; the other fields may be
        // empty.
        if (requestParam == null || TextUtils.isEmpty(requestParam.webpageUrl)) {
            callback(callback, Response.CODE_ERROR_ILLEGAL_ARGUMENT);
        } else {
            WXApi.getInstance().shareWebPage(context, requestParam.friend,
                    requestParam.title, requestParam.content, requestParam.thumbUrl, requestParam.webpageUrl,
                    new WXApi.ShareCallback() {
                        @Override
                        public void onSuccess(BaseResp resp) {
                            callback(callback, Response.CODE_SUCCESS_WITH_DATA);
                        }

                        @Override
                        public void onFail(BaseResp resp) {
                            // The WeChat response's errCode and errStr go back to the page as
                            // key/value pairs.
                            callback(callback, Response.CODE_ERROR_EXECUTE_FAIL,
                                    "errCode", resp.errCode,
                                    "errStr", resp.errStr);
                        }
                    });
            // This answer only means the share was handed to WXApi; the outcome arrives through
            // ShareCallback.
            callback(callback, Response.CODE_SUCCESS);
        }
    }

    /**
     * friend true shares to a chat, false to Moments.
     */
    static class RequestParam {
        private boolean friend;
        private String title;
        private String content;
        private String thumbUrl;
        private String webpageUrl;
    }
}
