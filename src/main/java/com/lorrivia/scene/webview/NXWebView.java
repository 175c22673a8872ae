/*
 * Configures a WebView for hybrid pages and exposes one Java object to page script. Each
 * constructor runs init, which sets up script, storage, caching and file-access rules and extends
 * the user agent. initHybridConfig registers a NaixueJavascriptInterface that pairs a BaseGroup of
 * native APIs with an IHybrid host. Page script calls execute, which checks the page host before
 * dispatching to the named API, and results go back through executeCallback on the main thread.
 */
package com.lorrivia.scene.webview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.LifecycleObserver;

import com.lorrivia.config.Config;
import com.lorrivia.scene.webview.api.BaseGroup;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.concurrent.FutureTask;

public class NXWebView extends WebView {
    public final String TAG = "NXWebView";

    public NXWebView(Context context) {
        super(context);
        init();
    }

    public NXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NXWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NXWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public NXWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        init();
    }

    private void init() {
        // Without a settings object there is nothing to configure, and every call below depends on
        // one.
        if (getSettings() == null) {
            return;
        }
        // 开启JavaScript支持
        getSettings().setJavaScriptEnabled(true);
        // 支持无手势播放H5的<audio>和<video>标签的多媒体资源
        getSettings().setMediaPlaybackRequiresUserGesture(false);
        getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        getSettings().setDomStorageEnabled(true);
        // 开启Application Caches功能
        getSettings().setAppCacheEnabled(true);
        getSettings().setAppCachePath(
                Utils.APP().getCacheCustomDir("webview").getAbsolutePath());
        // 可以设置每个网页对应的viewport
        getSettings().setUseWideViewPort(true);
        // 网页是否要自适应屏幕尺寸
        getSettings().setLoadWithOverviewMode(true);
        // 开启混合模式加载
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // 禁止WebView使用File协议
        getSettings().setAllowFileAccess(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setSavePassword(false);

        // Catching NoSuchMethodError keeps setup going where removeJavascriptInterface is missing,
        // so the user-agent step below still runs.
        try {
            // 移除部分系统JavaScript接口
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }

        String userAgent = getSettings().getUserAgentString() + Utils.APP().getUserAgentAppend();
        getSettings().setUserAgentString(userAgent);
        NXLog.d(TAG, "userAgent = %s", userAgent);
    }

    /**
     * Binds the bridge under the name returned by the group's namespace(). As with any
     * addJavascriptInterface call, the object only appears to pages loaded after it is registered,
     * so call this before loadUrl.
     */
    public void initHybridConfig(BaseGroup apiGroup, IHybrid hybrid) {
        addJavascriptInterface(new NaixueJavascriptInterface(apiGroup, hybrid), apiGroup.namespace());
    }

    /**
     * Host-screen hooks that native APIs reach through getHybrid: back handling, lifecycle
     * observation, the loading indicator and the main-activity flag.
     */
    public interface IHybrid {

        boolean isFromMainActivity();

        void setOnBackPressCallback(OnBackPressedCallback callback);

        void showLoading(boolean hasContent);

        void setLifecycleObserver(LifecycleObserver observer);
    }

    public class NaixueJavascriptInterface {

        private BaseGroup apiGroup;

        private IHybrid hybrid;

        public NaixueJavascriptInterface(BaseGroup apiGroup, IHybrid hybrid) {
            this.apiGroup = apiGroup;
            this.hybrid = hybrid;
        }

        @JavascriptInterface
        public void execute(final String api, final String callback, final String param) {
            // Only pages of the app's web domain or of its API server reach the native APIs. The
            // page's address is read on the main thread, as WebView requires.
            FutureTask<String> url = new FutureTask<>(NXWebView.this::getUrl);
            // execute is called on the WebView's bridge thread, so posting the task and blocking
            // on url.get() waits until the main thread has read the address.
            new Handler(Looper.getMainLooper()).post(url);
            try {
                String host = Uri.parse(url.get()).getHost();
                // A host passes if it ends with TARGET_DOMAIN, leading dot included, or equals the
                // API server's host: m.webapp.example passes, while otherwebapp.example does not.
                if (!host.endsWith(WebViewFragment.TARGET_DOMAIN)
                        && !host.equals(Uri.parse(Config.Request.API_DOMAIN).getHost())) {
                    return;
                }
            } catch (Exception e) {
                // Any failure, including a null address or host, drops the call without invoking
                // an API.
                return;
            }
            // The bridge itself is passed so the API can answer through executeCallback and reach
            // the host through getHybrid.
            apiGroup.getApi(api).invoke(getContext(), this, api, param, callback);
        }

        public void executeCallback(final String callback, final String tag, final String result) {
            // Builds a script URL calling the page's callback with tag and result as two quoted
            // strings: callback cb, tag t1 and result ok give javascript:cb('t1','ok').
            final String resp = "javascript:" + callback + "('" + tag + "','" + result + "')";
            NXLog.d(TAG, "executeCallback: " + resp);
            // observeOn moves evaluation onto the main thread, since callers may be on the bridge
            // thread and evaluateJavascript must run on the UI thread; errors are only logged.
            Observable.just(resp).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Throwable {
                    evaluateJavascript(resp, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                        }
                    });
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Throwable {
                    throwable.printStackTrace();
                    NXLog.w(TAG, "executeCallback Exception:\n" + throwable);
                }
            });
        }

        public IHybrid getHybrid() {
            return hybrid;
        }

    }
}
