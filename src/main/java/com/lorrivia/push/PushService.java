/*
 * Push SDK service that logs each new client id and, in debug builds, forwards it by broadcast to
 * PushMonitorReceiver for upload. Pass-through messages are read as JSON string maps, and their
 * dataUrl is opened through SchemaFilterActivity as a browsable VIEW intent. The other SDK
 * callbacks do nothing.
 */
package com.lorrivia.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.lorrivia.config.Config;
import com.lorrivia.scene.outer.SchemaFilterActivity;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;

import java.util.Map;

public class PushService extends GTIntentService {
    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        NXLog.d("GTIntentService", "onReceiveClientId -> cid = %s", clientId);

        // Outside debug builds the client id is only logged here.
        if (Config.DEBUG) {
            Intent intent = new Intent(PushMonitorReceiver.ACTION);
            intent.putExtra("cid", clientId);
            // Naming the component makes the broadcast explicit, so it is delivered to that
            // receiver only.
            intent.setComponent(new ComponentName(context, PushMonitorReceiver.class));
            context.sendBroadcast(intent);
        }
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // Any exception from parsing the payload, reading dataUrl or starting the activity is
        // logged and the message dropped.
        try {
            // Bytes are decoded with the platform default charset.
            String payload = new String(gtTransmitMessage.getPayload());
            Map<String, String> data = Utils.GSON().fromJsonToMap(payload, String.class, String.class);
            String url = data.get("dataUrl");
            Intent intent = new Intent(context, SchemaFilterActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            // NEW_TASK is required because a service context has no activity task to start into.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            NXLog.w("PushService", "onReceiveMessageData:%s", e);
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
    }
}
