/*
 * Activity that WeChat opens to deliver login and share results. The SDK reads the launching
 * intent and calls onReq or onResp on this object, which hands the result to WXApi and then
 * closes. WXApi.init must have run already, because getApi() is used here.
 */
package com.lorrivia.wxapi;

import android.os.Bundle;

import com.lorrivia.scene.BaseActivity;
import com.lorrivia.utils.NXLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXApi.getInstance().getApi().handleIntent(getIntent(), this);
    }

    // 收到会话中一些命令后的回调 , 直接关闭
    @Override public void onReq(BaseReq baseReq) {
        finish();
    }

    // 回调
    @Override public void onResp(BaseResp baseResp) {
        // Types other than auth and send-message are only logged, but the activity still finishes.
        int type = baseResp.getType();
        NXLog.d("WXEntryActivity", "onResp type=%s", type);
        switch (type) {
            case ConstantsAPI.COMMAND_SENDAUTH: {
                // A response of the auth command type carries a SendAuth.Resp, which onLoginResp
                // needs in order to read code.
                WXApi.getInstance().onLoginResp((SendAuth.Resp) baseResp);
                break;
            }
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX: {
                WXApi.getInstance().onShareWebPageResp(baseResp);
                break;
            }
        }
        finish();
    }
}
