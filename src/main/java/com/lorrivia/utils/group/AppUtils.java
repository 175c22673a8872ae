/*
 * Builds app-level values for network requests: cache paths, the channel name, a User-Agent string
 * and a semicolon-separated cookie. The cookie joins the fixed version name with device fields
 * from DeviceUtils and the current user's PPU from UserUtils. getCookieStringESC escapes the
 * cookie's quotes so it can sit inside a double-quoted string. getUserAgent falls back from the
 * system property to a WebView's default string, and then to a fixed placeholder, before appending
 * the app suffix.
 */
package com.lorrivia.utils.group;

import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;

import java.io.File;

public class AppUtils {

    private static AppUtils sInstance = new AppUtils();
    public static AppUtils getInstance() { return sInstance; }

    public File getCacheRootPath() {
        return Utils.CONTEXT().getCacheDir();
    }

    public File getCacheCustomDir(String customDirStr) {
        return new File(getCacheRootPath(), customDirStr);
    }

    public String getChannel() {
        return ChannelUtil.getChannel(Utils.CONTEXT(), "default");
    }

    public String getUserAgent() {
        String originalUa = System.getProperty("http.agent");
        NXLog.d("AppUtils", "userAgent 0: %s", originalUa);
        if (TextUtils.isEmpty(originalUa)) {
            NXLog.d("AppUtils", "userAgent 1");
            WebView webView = new WebView(Utils.CONTEXT());
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                originalUa = settings.getUserAgentString();
                NXLog.d("AppUtils", "userAgent 2: %s", originalUa);
            }
        }
        // Catches both an empty system property and a WebView that gave nothing back, so the
        // suffix is never appended to an empty base.
        if (TextUtils.isEmpty(originalUa)) {
            originalUa = "originalEmptyUa";
            NXLog.d("AppUtils", "userAgent 3: %s", originalUa);
        }

        NXLog.d("AppUtils", "userAgent RAW: %s", originalUa);

        String userAgentAppended = originalUa + getUserAgentAppend();
        NXLog.d("AppUtils", "userAgent MODIFY: %s", userAgentAppended);
        return userAgentAppended;
    }

    public String getUserAgentAppend() {
        // With the version 1.0.1 this gives " nxt/1 nxv/1.0.1 naixueapp"; the leading space
        // separates it from the base agent.
        return " nxt/1 nxv/" + Utils.APP().getVersionName() + " naixueapp";
    }

    /**
     * 默认注入当前用户的PPU
     */
    public String getCookie() {
      return getCookie(Utils.USER().getPPU());
    }

    /**
     * 返回双引号转义过的cookie
     */
    public String getCookieStringESC() {
      String cookieString = getCookie();
      // Each double quote becomes backslash-quote, so a"b turns into a\"b; no other character
      // changes.
      return cookieString.replace("\"", "\\\"");
    }

    //手动传递UserInfo单元
    /**
     * 如无特殊用途，请使用 plain getCookie()
     */
    @Deprecated
    public String getCookie(String userPPUCookie) {
      // Every field ends with a semicolon, so the PPU part can be appended directly; latitude and
      // longitude are always sent as 0.0.
      String cookie = "t=1;v=" + getVersionName() +
              ";lat=0.0;lon=0.0;brand=" + Utils.DEVICE().getBrand() +
              ";model=" + Utils.DEVICE().getModel() + ";osv=" +
              Utils.DEVICE().getOSVersion() + ";channel=" +
              getChannel() + ";networktype=" + Utils.DEVICE().getNetwork() +
              ";tk=" + Utils.DEVICE().getToken() + ";";
      // A null or empty value still yields an empty PPU entry, so the cookie always carries the
      // PPU key.
      if (!TextUtils.isEmpty(userPPUCookie)) {
        cookie += userPPUCookie;
      } else {
        cookie += "PPU=;";
      }
      return cookie;
    }

    public String getVersionName() {
        return "1.0.1";
    }


}
