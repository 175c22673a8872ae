/*
 * Wraps the WeChat open SDK for login, payment and sharing a webpage. init must run first, because
 * every request uses api. Each request stores its callback in a field and then sends; WeChat's
 * result comes back through WXEntryActivity or WXPayEntryActivity, which call the matching on…Resp
 * method. That method takes the callback and clears it, so each callback fires at most once, and a
 * second request of the same kind sent before a result replaces the first callback. Sharing
 * downloads and shrinks the thumbnail on an io thread and sends from the main thread, or sends
 * without a thumbnail if any step fails.
 */
package com.lorrivia.wxapi;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WXApi {
    private static final String APP_ID = "YOUR_WX_APP_ID";
    // Callbacks are held strongly: while WeChat is in front nothing else holds them, and a GC would drop them.
    private LoginCallback mLoginCallback;

    /**
     * Both methods do nothing by default, so callers override only the ones they need.
     */
    public static class LoginCallback {
        public void onSuccess(SendAuth.Resp resp, String code) {}                        // 成功 errCode=0

        public void onFail(SendAuth.Resp resp, int errCode) {}                    // 拒绝 errCode=-4 , 取消 errCode=-2 , 其他未详细定义
    }

    private PayCallback mPayCallback;

    public static class PayCallback {
        public void onSuccess(BaseResp resp) {}

        public void onFail(BaseResp resp) {}
    }

    private ShareCallback mShareCallback;

    public static class ShareCallback {
        public void onSuccess(BaseResp resp) {}

        public void onFail(BaseResp resp) {}
    }

    // ------------------------------------------------------------------------------------
    private static final WXApi sInstance = new WXApi();

    public static WXApi getInstance() {
        return sInstance;
    }

    private IWXAPI api;

    /**
     * The third argument turns on signature checking. The receiver registers the app again
     * whenever WeChat broadcasts the refresh action. It is registered on the given context, and
     * each call to init adds another receiver.
     */
    public void init(Context context) {
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);

        // 微信刷新时重新注册
        context.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

    }

    public IWXAPI getApi() {
        return api;
    }

    // ---------------------------------
    // 登录

    public void login(String state, LoginCallback callback) {
        // Stored before sending, because the result arrives later through WXEntryActivity.
        mLoginCallback = callback;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        api.sendReq(req);
    }

    public void onLoginResp(SendAuth.Resp resp) {
        // The callback is taken and cleared before it is dispatched, so a repeated response cannot
        // fire it twice, and a response with no pending login returns here.
        LoginCallback callback = mLoginCallback;
        mLoginCallback = null;
        if (callback == null) return;

        int errCode = resp.errCode;
        NXLog.d("WXApi", "onLoginResp errCode=%s", errCode);
        // Every non-OK code, including cancel (-2) and denied (-4), ends in onFail with that code;
        // the three failure branches behave the same.
        switch (errCode) {
            case BaseResp.ErrCode.ERR_OK: {
                callback.onSuccess(resp, resp.code);
                break;
            }
            case BaseResp.ErrCode.ERR_USER_CANCEL: {
                callback.onFail(resp, errCode);
                break;
            }
            case BaseResp.ErrCode.ERR_AUTH_DENIED: {
                callback.onFail(resp, errCode);
                break;
            }
            default:
                callback.onFail(resp, errCode);
        }
    }

    // ---------------------------------
    // 支付

    public void pay(WXPayParam param, PayCallback callback) {
        // Stored before sending, because the result arrives through WXPayEntryActivity. Each field
        // of param is then copied unchanged into the PayReq.
        mPayCallback = callback;

        PayReq req = new PayReq();
        req.appId = param.appId;
        req.partnerId = param.partnerId;
        req.prepayId = param.prepayId;
        req.packageValue = param.packageValue;
        req.nonceStr = param.nonceStr;
        req.timeStamp = param.timeStamp;
        req.sign = param.sign;
        api.sendReq(req);
    }

    public void onPayResp(BaseResp resp) {
        PayCallback callback = mPayCallback;
        mPayCallback = null;
        if (callback == null) return;

        NXLog.d("WXApi", "onPayResp errCode=%s errStr=%s", resp.errCode, resp.errStr);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {    // 成功
            callback.onSuccess(resp);
        } else {    // 失败
            callback.onFail(resp);
        }
    }

    // -----------------------------------------------------------
    // 分享链接
    @SuppressLint("CheckResult")
    public void shareWebPage(
            Context context, boolean friend,
            String title, String content, String thumbUrl, String webpageUrl,
            ShareCallback shareCallback) {
        // Runs the steps thumbUrl → downloaded file → JPEG bytes → send. observeOn(io) moves both
        // map steps off the caller's thread, and the later observeOn puts the send on the main
        // thread.
        Observable.just(thumbUrl)
                .observeOn(Schedulers.io())
                .map(new Function<String, File>() {
                    @Override public File apply(String url) throws Throwable {
                        NXLog.d("WXApi", "shareWebPage 1");

                        // 下载
                        return Utils.DOWNLOAD().downloadFile(url, Utils.CACHE().getCacheFile("" + url.hashCode()));
                    }
                })
                .map(new Function<File, byte[]>() {
                    @Override public byte[] apply(File file) throws Throwable {
                        NXLog.d("WXApi", "shareWebPage 2 %s", file);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                        Bitmap output;

                        // An image with both sides at most 100 is decoded as it is. Anything
                        // larger is scaled to exactly 100×100 without keeping its aspect ratio, so
                        // 400×200 becomes 100×100.
                        if (options.outWidth <= 100 && options.outHeight <= 100) {
                            NXLog.d("WXApi", "shareWebPage 2.2 decode");
                            output = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } else {
                            NXLog.d("WXApi", "shareWebPage 2.1 compress");
                            // 压缩
                            Bitmap input = BitmapFactory.decodeFile(file.getAbsolutePath());
                            output = Bitmap.createScaledBitmap(input, 100, 100, true);
                        }

                        // 转byte
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Thumbnail bytes are JPEG at quality 90.
                        output.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                        byte[] bytes = baos.toByteArray();
                        Utils.FILE().closeQuietly(baos);
                        return bytes;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<byte[]>() {
                            @Override public void accept(byte[] bytes) throws Throwable {
                                NXLog.d("WXApi", "shareWebPage 3");
                                shareWebPageInternal(context, friend, title, content, bytes, webpageUrl, shareCallback);
                            }
                        },
                        new Consumer<Throwable>() {
                            // Any error from the download or decode steps still shares the page,
                            // with null thumbData.
                            @Override public void accept(Throwable throwable) throws Throwable {
                                NXLog.d("WXApi", "shareWebPage 4");
                                // fallback
                                shareWebPageInternal(context, friend, title, content, null, webpageUrl, shareCallback);
                            }
                        });
    }

    private void shareWebPageInternal(
            Context context, boolean friend,
            String title, String content, @Nullable byte[] thumbBytes, String webpageUrl,
            ShareCallback shareCallback) {
        // Set only when the request is actually sent, after the asynchronous thumbnail step has
        // finished.
        mShareCallback = shareCallback;

        WXWebpageObject mediaPage = new WXWebpageObject();
        mediaPage.webpageUrl = webpageUrl;

        WXMediaMessage msg = new WXMediaMessage(mediaPage);
        msg.title = title;
        msg.description = content;
        msg.thumbData = thumbBytes;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        // friend=true sends to a chat session; false posts to the timeline.
        req.scene = friend ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        api.sendReq(req);
    }

    /**
     * Same take-and-clear pattern as onLoginResp: only a successful code calls onSuccess.
     */
    public void onShareWebPageResp(BaseResp resp) {
        ShareCallback callback = mShareCallback;
        mShareCallback = null;
        if (callback == null) return;

        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            callback.onFail(resp);
        } else {
            callback.onSuccess(resp);
        }
    }
}
