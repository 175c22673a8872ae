/*
 * Receives the explicit broadcast PushService sends in debug builds when a push client id arrives,
 * and uploads that id together with the device token to the server.
 */
package com.lorrivia.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorrivia.network.NXResp;
import com.lorrivia.push.api.RequestSaveToken;
import com.lorrivia.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushMonitorReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.lorrivia.push.monitor";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the monitor action is handled; any other action is ignored.
        switch (intent.getAction()) {
            case ACTION:
                String cid = intent.getStringExtra("cid");
                // No request is made when the intent carries no cid.
                if (null != cid) {
                    // The reply is ignored: both callbacks are empty, so a failed upload is
                    // neither logged nor retried.
                    Utils.REQUEST().create(RequestSaveToken.class).save(Utils.DEVICE().getToken(), cid).enqueue(new Callback<NXResp<Object>>() {
                        @Override
                        public void onResponse(Call<NXResp<Object>> call, Response<NXResp<Object>> response) {

                        }

                        @Override
                        public void onFailure(Call<NXResp<Object>> call, Throwable t) {

                        }

                    });
                }
                break;
            default:
                break;
        }
    }
}
