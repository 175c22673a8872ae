/*
 * Activity that WeChat opens to deliver payment results. The SDK parses the intent and calls
 * onResp, which forwards only pay-type responses to WXApi.onPayResp; every request or response
 * then closes the activity. WXApi.init must run first.
 */
package com.lorrivia.wxapi;

import android.os.Bundle;

import com.lorrivia.scene.BaseActivity;
import com.lorrivia.utils.NXLog;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WXApi.getInstance().getApi().handleIntent(getIntent(), this);
    }

    @Override public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override public void onResp(BaseResp baseResp) {
        int type = baseResp.getType();
        NXLog.d("WXPayEntryActivity", "onResp type=%s", type);
        switch (type) {
            case ConstantsAPI.COMMAND_PAY_BY_WX: {
                WXApi.getInstance().onPayResp(baseResp);
                break;
            }
        }
        finish();
    }
}
