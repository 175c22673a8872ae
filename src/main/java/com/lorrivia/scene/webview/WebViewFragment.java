/*
 * Shows a web page in an NXWebView with the app's native bridge, login cookies and progress, error
 * and file-picking UI. The address and fromMainActivity arrive as arguments. The fragment observes
 * its own lifecycle so the page loads on a resume, either the next one or, for pages from the main
 * activity, the one after prepareToLoadUrl. initWebView ties the bridge to a NaixueApiGroup and an
 * IHybrid bound to this fragment, syncs or blanks cookies by login state and routes non-web links
 * to other apps. A file request from the page waits in uploadMessage until onActivityResult
 * answers it.
 */
package com.lorrivia.scene.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lorrivia.R;
import com.lorrivia.config.Config;
import com.lorrivia.scene.BaseFragment;
import com.lorrivia.scene.webview.api.naixue.NaixueApiGroup;
import com.lorrivia.ui.widget.NXToast;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewFragment extends BaseFragment implements LifecycleObserver {

    private static final String TAG = "WebviewFragment";

    /**
     * Assigned from the arguments by WebViewFragment$$ARouter$$Autowired. url is both the page
     * loaded on resume and the address whose cookies are synced or cleared.
     */
    public String url;

    public boolean fromMainActivity;

    /**
     * Cookie domain and host suffix, also used by NXWebView's bridge check; the leading dot lets
     * endsWith match any subdomain.
     */
    static final String TARGET_DOMAIN = ".webapp.example";

    private NXWebView mWebView;

    private QMUIEmptyView mEmptyView;

    private ProgressBar mProgressBar;

    /**
     * The page's pending file-chooser callback; at most one is held, and onActivityResult hands it
     * the picked files and then clears it.
     */
    public ValueCallback<Uri[]> uploadMessage;

    private final int REQUEST_CODE_FILE_CHOOSER = 123;

    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fromMainActivity must already hold its value here; when it is true, nothing loads until
        // prepareToLoadUrl is called.
        if (!fromMainActivity) {
            prepareToLoadUrl();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        mWebView = view.findViewById(R.id.web_view);
        mProgressBar = view.findViewById(R.id.webview_progress);
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyView.hide();

        initWebView();
        return view;
    }

    /**
     * Adding the observer while the fragment is already resumed brings it straight up to that
     * state, so loadUrl runs at once instead of waiting for the next resume.
     */
    public void prepareToLoadUrl() {
        getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void loadUrl() {
        // ON_RESUME comes after onCreateView has set mWebView; removing the observer means each
        // prepareToLoadUrl call loads at most once.
        mWebView.loadUrl(url);
        getLifecycle().removeObserver(this);
        NXLog.d(TAG, "loadUrl=%s, object=%s", url, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared along with the view; the posted hooks and the reload button check it for null
        // before use.
        mWebView = null;
    }

    private void initWebView() {
        NaixueApiGroup apiGroup = new NaixueApiGroup();
        mWebView.initHybridConfig(apiGroup, new NXWebView.IHybrid() {
            @Override
            public boolean isFromMainActivity() {
                return fromMainActivity;
            }

            @Override
            public void setOnBackPressCallback(OnBackPressedCallback callback) {
                if (mWebView != null) {
                    // Posting runs the registration on the main thread, and tying it to
                    // getViewLifecycleOwner removes the callback when the view is destroyed.
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            getActivity().getOnBackPressedDispatcher()
                                    .addCallback(getViewLifecycleOwner(), callback);
                        }
                    });
                }
            }

            @Override
            public void showLoading(boolean hasContent) {
                if (hasContent) {
                    WebViewFragment.this.showLoading();
                } else {
                    WebViewFragment.this.hideLoading();
                }
            }

            @Override
            public void setLifecycleObserver(LifecycleObserver lifecycleObserver) {
                if (mWebView != null) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null observer is skipped; any other observer follows this
                            // fragment's lifecycle from its current state.
                            if (getLifecycle() != null && lifecycleObserver != null) {
                                getLifecycle().addObserver(lifecycleObserver);
                            }
                        }
                    });
                }
            }
        });

        // Runs before any page loads: a logged-in user's app cookies are written for url;
        // otherwise session cookies for url may be blanked.
        if (Utils.USER().isLogin()) {
            syncCookies(getContext(), url);
        } else {
            clearCookies(getContext(), url);
        }

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                NXLog.d(TAG, "onPageStarted");
                // Hides an earlier error screen as soon as a new load, such as a reload, starts.
                if (mEmptyView != null) {
                    mEmptyView.hide();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request == null || request.getUrl() == null) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                String scheme = request.getUrl().getScheme();
                NXLog.d(TAG, "shouldOverrideUrlLoading scheme: %s url: %s", scheme,
                        request.getUrl().toString());
                // The default returns false, so the WebView loads http and https links itself.
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    return super.shouldOverrideUrlLoading(view, request);
                }
                // Any other scheme, such as tel: or an app's own scheme, goes to an app that can
                // view it, and returning true stops the WebView from loading it.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(request.getUrl());
                    if (getActivity() != null) {
                        getActivity().startActivity(intent);
                    } else {
                        Utils.CONTEXT().startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postCatchedException(e);
                    return true;
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Shows a load-failure title with a button that reloads the current page if the
                // view still exists.
                if (mEmptyView != null) {
                    mEmptyView.setTitleText(Utils.RESOURCE().getString(R.string.load_fail));
                    mEmptyView.setButton(Utils.RESOURCE().getString(R.string.click_reload),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mWebView != null) {
                                        mWebView.reload();
                                    }
                                }
                            });
                    mEmptyView.show();
                }
                NXLog.w(TAG, "onReceivedError %s", error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                NXLog.w(TAG, "onReceivedHttpError %s", errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handler cancels the load, so a page with a certificate error is not
                // shown; the error is only logged.
                super.onReceivedSslError(view, handler, error);
                NXLog.w(TAG, "onReceivedSslError %s", error);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                try {
                    // A request still waiting is answered with null first, so the page's earlier
                    // chooser finishes before the new one replaces it.
                    if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                    }

                    uploadMessage = filePathCallback;
                    Intent intent = fileChooserParams.createIntent();
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(intent, REQUEST_CODE_FILE_CHOOSER);
                    return true;
                } catch (Exception e) {
                    NXToast.makeText("打开文件选择器失败", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mProgressBar != null) {
                    mProgressBar.setProgress(newProgress);
                    // Progress 100 hides the bar, 1 to 99 shows it, and 0 leaves its visibility
                    // unchanged.
                    if (newProgress >= 100) {
                        mProgressBar.setVisibility(View.GONE);
                    } else if (newProgress > 0) {
                        mProgressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Applies the same login-based choice as initWebView to the main site address, without needing
     * a fragment.
     */
    public static void updateCookie(Context context) {
        if (Utils.USER().isLogin()) {
            syncCookies(context, "https://www.webapp.example/");
        } else {
            clearCookies(context, "https://www.webapp.example/");
        }
    }

    /**
     * Writes the app cookies for url on TARGET_DOMAIN and, when Config.DEBUG is true, also on the
     * page's own host. flush writes them to persistent storage. A null url does nothing, and any
     * throwable is only logged.
     */
    private static void syncCookies(Context context, String url) {
        if (url == null) {
            return;
        }
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String host = Uri.parse(url).getHost();
            if (Config.DEBUG) {
                setCookies(cookieManager, url, host);
            }
            setCookies(cookieManager, url, TARGET_DOMAIN);
            CookieManager.getInstance().flush();
            NXLog.d(TAG, "syncCookies, host=%s url=%s", host, url);
        } catch (Throwable e) {
            NXLog.w(TAG, "syncCookie\n%s", e);
        }
    }

    /**
     * Acts only on hosts ending in TARGET_DOMAIN; other hosts return unchanged. Depending on the
     * stored cookie string, it either leaves the cookies alone or blanks the known session
     * cookies.
     */
    private static void clearCookies(Context context, String url) {
        if (url == null) {
            return;
        }

        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String host = Uri.parse(url).getHost();
            if (!host.endsWith(TARGET_DOMAIN)) {
                return;
            }
            String cookies = cookieManager.getCookie(url);
            boolean clear;
            // clear set to true means leave things as they are: no stored cookies, or a string
            // with neither a matching uid nor PPU=, results in no change.
            if (cookies == null) {
                clear = true;
            } else if (cookies.contains("uid=" + Utils.USER().getUid())) {
                clear = false;
                NXLog.d(TAG, "clearCookies clear phase1");
            } else {
                // Any PPU= entry first rewrites the app cookies on TARGET_DOMAIN, then falls
                // through to blanking.
                Pattern pattern = Pattern.compile("PPU=[\\S]*");
                Matcher matcher = pattern.matcher(cookies);
                clear = true;
                while (matcher.find()) {
                    String ppu = matcher.group();
                    if (!ppu.isEmpty()) {
                        clear = false;
                        setCookies(cookieManager, url, TARGET_DOMAIN);
                        NXLog.d(TAG, "clearCookies clear phase3");
                        break;
                    }
                }
                cookieManager.flush();
            }

            NXLog.d(TAG, "clearCookies clear hasReset=%s, url=%s", clear, url);
            if (clear) {
                return;
            }
            clearCookies(cookieManager, url, TARGET_DOMAIN);
        } catch (Throwable e) {
            NXLog.w(TAG, "clearCookie\n%s", e);
        }
    }

    /**
     * Each double quote becomes two backslashes and a quote, so a"b comes out as a\\"b.
     */
    public static String getCookieStringESC() {
        return Utils.APP().getCookie().replace("\"", "\\\\\"");
    }

    /**
     * Splits the app cookie string at semicolons and sets each part as its own cookie with Domain
     * host, Path / and Max-Age 1209600 seconds, which is 14 days. For a=1;b=2 on .webapp.example
     * it sets a=1;Max-Age=1209600;Domain=.webapp.example;Path=/; and the same for b=2.
     */
    public static void setCookies(CookieManager cookieManager, String url, String host) {
        String cookieTtl = ";Max-Age=1209600;Domain=" + host + ";Path=/;";
        String cookies = Utils.APP().getCookie();
        if (!cookies.endsWith(";")) {
            cookies += ";";
        }
        String[] cookieParts = cookies.split(";");
        for (String cookie : cookieParts) {
            cookieManager.setCookie(url, cookie + cookieTtl);
        }
    }

    /**
     * Sets twelve known names to empty values under the same Domain and Path that setCookies uses,
     * so they replace those cookies instead of adding new ones. They are blanked rather than
     * expired, because Max-Age stays at 14 days.
     */
    private static void clearCookies(CookieManager cookieManager, String url, String host) {
        String cookieTtl = ";Max-Age=1209600;Domain=" + host + ";Path=/";
        cookieManager.setCookie(url, "t=" + cookieTtl);
        cookieManager.setCookie(url, "tk=" + cookieTtl);
        cookieManager.setCookie(url, "v=" + cookieTtl);
        cookieManager.setCookie(url, "channelid=" + cookieTtl);
        cookieManager.setCookie(url, "lat=" + cookieTtl);
        cookieManager.setCookie(url, "lon=" + cookieTtl);
        cookieManager.setCookie(url, "osv=" + cookieTtl);
        cookieManager.setCookie(url, "model=" + cookieTtl);
        cookieManager.setCookie(url, "brand=" + cookieTtl);
        cookieManager.setCookie(url, "networktype=" + cookieTtl);
        cookieManager.setCookie(url, "uid=" + cookieTtl);
        cookieManager.setCookie(url, "PPU=" + cookieTtl);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the chooser's request code is handled, and only while a callback waits. parseResult
        // gives the picked URIs, or null on cancel. Failures are logged and reported, and finally
        // always clears uploadMessage so a new chooser can start.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER) {
            if (uploadMessage == null) {
                return;
            }
            if (data != null) {
                data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            try {
                Uri[] uris =
                        WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                uploadMessage.onReceiveValue(uris);
            } catch (Throwable e) {
                NXLog.w(TAG, "CODE_FILE_CHOOSER", e);
                CrashReport.postCatchedException(e);
            } finally {
                uploadMessage = null;
            }
        }
    }

}
