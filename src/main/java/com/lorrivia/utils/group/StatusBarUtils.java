/*
 * Controls the status bar of an activity's window: a solid background color, dark or light icons,
 * layout drawn under a transparent bar, the bar's height, and clearing the semi-transparent scrim
 * through reflection. Each Activity overload returns false on null and otherwise delegates to its
 * Window overload. The shared singleton holds the state: a height that is read once and cached,
 * and two flags that switch off icon changes or scrim clearing for the rest of the process after
 * an attempt throws. setTranslucent ends by calling setIconDark, and isTranslucent checks for the
 * flags that setTranslucent sets.
 */
package com.lorrivia.utils.group;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;

import java.lang.reflect.Field;

public class StatusBarUtils {
    private final String TAG = "StatusBarUtils";

    //----------------------------------
    public static StatusBarUtils sInstance = new StatusBarUtils();

    public static StatusBarUtils getInstance() {
        return sInstance;
    }

    //----------------------------------
    private int statusBarHeight = -1;
    /**
     * Set to false once setIconDark throws, after which setIconDark returns false without trying
     * again.
     */
    private boolean supportIconChanged = true;
    private boolean supportSemiTransparentFix = true;

    public boolean setBackgroundColor(Activity activity, int color) {
        if (activity == null) return false;
        return setBackgroundColor(activity.getWindow(), color);
    }

    public boolean setBackgroundColor(Window window, int color) {
        if (window == null) return false;

        // setStatusBarColor only takes effect when the window draws the system bar backgrounds and
        // FLAG_TRANSLUCENT_STATUS is not set, so both flags are adjusted before the color is
        // applied.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(color);
        return true;
    }

    public boolean setIconDark(Activity activity, boolean dark) {
        if (activity == null) return false;
        return setIconDark(activity.getWindow(), dark);
    }

    /**
     * Changes only the light-status-bar bit of the current visibility and keeps every other flag.
     * dark=true sets that bit, which gives dark icons for a light background.
     */
    private boolean setIconDark(Window window, boolean dark) {
        if (!supportIconChanged) return false;
        if (window == null) return false;
        try {
            View decorView = window.getDecorView();
            int vis = decorView.getSystemUiVisibility();
            if (dark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
            supportIconChanged = true;
        } catch (Exception e) {
            supportIconChanged = false;
            NXLog.w(TAG, e.toString());
        }
        return supportIconChanged;
    }

    /// --------------------------
    /// 全面屏状态栏适配
    /// --------------------------
    public boolean setTranslucent(Activity activity) {
        if (activity == null) return false;
        return setTranslucent(activity.getWindow());
    }

    public boolean setTranslucent(Window window) {
        if (window == null) return false;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This replaces every visibility flag with these two, so the layout extends under the bar
        // while its insets stay stable. The light-icon bit is ORed in afterwards by setIconDark;
        // calling setIconDark before this line would have its bit overwritten.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        /// 上面设置了, 就意味着布局延伸进了状态栏, 故将状态栏字体也设置为暗色
        return setIconDark(window, true);
    }

    public boolean isTranslucent(Activity activity) {
        if (activity == null) return false;
        return isTranslucent(activity.getWindow());
    }

    /**
     * True only when both layout flags and the draws-backgrounds flag are set; the bar color is
     * not checked. For example, after setBackgroundColor alone the result is false, because the
     * layout flags are missing.
     */
    public boolean isTranslucent(Window window) {
        if (window == null) return false;
        return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                && (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_STABLE) != 0
                && window.getAttributes() != null
                && (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) != 0;
    }

    /**
     * Reads the platform's status_bar_height dimen on the first call and caches it. getIdentifier
     * returns 0 when the resource is not found, so the height becomes 0 and later calls return it
     * without looking again.
     */
    public int getHeight() {
        if (statusBarHeight < 0) {
            // 根据resource获取
            int resourceId = Utils.CONTEXT().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = Utils.CONTEXT().getResources().getDimensionPixelSize(resourceId);
            } else {
                statusBarHeight = 0;
            }
            NXLog.d(TAG, "getHeight()=%s", statusBarHeight);
        }
        return statusBarHeight;
    }


    /// ////////////////////////////////////////////////////////////////////////////////
    /// 处理半透明状态栏: 通过反射将DecorView的半透明状态栏颜色改为透明
    /// ////////////////////////////////////////////////////////////////////////////////
    public boolean clearSemiTransparentStatusBar(Activity activity) {
        if (!supportSemiTransparentFix || activity == null) return false;
        return clearSemiTransparentStatusBar(activity.getWindow());
    }

    /**
     * Writes Color.TRANSPARENT (0) into the named field of this window's decor view. Any failure,
     * such as a missing class or field, disables all later attempts.
     */
    public boolean clearSemiTransparentStatusBar(Window window) {
        if (!supportSemiTransparentFix || window == null) return false;

        try {
            Field field = Class.forName("com.android.internal.policy.DecorView").getDeclaredField("mSemiTransparentStatusBarColor");
            field.setAccessible(true);
            field.setInt(window.getDecorView(), Color.TRANSPARENT);
            supportSemiTransparentFix = true;
        } catch (Exception e) {
            supportSemiTransparentFix = false;
            NXLog.w(TAG, "mSemiTransparentStatusBarColor修改出错: ", e);
        }
        return supportSemiTransparentFix;
    }

}
