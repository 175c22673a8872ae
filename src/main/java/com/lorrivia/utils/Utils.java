/*
 * Central static entry point that stores the Context given to init and hands out the shared
 * instance of each helper class in the group package. Several helpers read that Context through
 * CONTEXT() to reach the cache directory, system settings or the connectivity service, so init has
 * to run before any of them are used. Until then CONTEXT() returns null and those helpers throw
 * NullPointerException.
 */
package com.lorrivia.utils;

import android.content.Context;

import com.lorrivia.utils.group.AppUtils;
import com.lorrivia.utils.group.ArrayUtils;
import com.lorrivia.utils.group.CacheUtils;
import com.lorrivia.utils.group.DeviceUtils;
import com.lorrivia.utils.group.DownloadUtils;
import com.lorrivia.utils.group.FileUtils;
import com.lorrivia.utils.group.GsonUtils;
import com.lorrivia.utils.group.ImageUtils;
import com.lorrivia.utils.group.LoginUtils;
import com.lorrivia.utils.group.MathUtils;
import com.lorrivia.utils.group.ProcessUtils;
import com.lorrivia.utils.group.RequestUtils;
import com.lorrivia.utils.group.ResourceUtils;
import com.lorrivia.utils.group.RouterUtils;
import com.lorrivia.utils.group.SPUtils;
import com.lorrivia.utils.group.ShareUtils;
import com.lorrivia.utils.group.StatusBarUtils;
import com.lorrivia.utils.group.UserUtils;

public class Utils {

  private static Context mContext;

  /**
   * Overwrites any earlier context, and the new one is then seen by every helper that calls
   * CONTEXT().
   */
  public static void init(Context context) {
    mContext = context;
  }
  /**
   * Returns null before init, so AppUtils.getCacheRootPath, for example, would fail on its
   * getCacheDir call.
   */
  public static Context CONTEXT() { return mContext; }
  /**
   * Each accessor returns the helper's own shared instance, so state such as the Android ID cached
   * in DeviceUtils is shared by all callers.
   */
  public static ImageUtils IMAGE() { return ImageUtils.getInstance(); }
  public static AppUtils APP() { return AppUtils.getInstance(); }
  public static GsonUtils GSON() { return GsonUtils.getInstance(); }
  public static RequestUtils REQUEST() { return RequestUtils.getInstance(); }
  public static DeviceUtils DEVICE() { return DeviceUtils.getInstance(); }
  public static UserUtils USER() { return UserUtils.getInstance(); }
  public static ProcessUtils PROCESS() { return ProcessUtils.getInstance(); }
  public static ResourceUtils RESOURCE() { return ResourceUtils.getInstance(); }
  public static StatusBarUtils STATUS_BAR() { return StatusBarUtils.getInstance(); }
  public static ArrayUtils ARRAY() { return ArrayUtils.getInstance(); }
  public static MathUtils MATH() { return MathUtils.getInstance(); }
  public static RouterUtils ROUTER() { return RouterUtils.getInstance(); }
  public static LoginUtils LOGIN() { return LoginUtils.getInstance(); }
  public static FileUtils FILE() { return FileUtils.getInstance(); }
  public static CacheUtils CACHE() { return CacheUtils.getInstance(); }
  public static DownloadUtils DOWNLOAD() { return DownloadUtils.getInstance(); }
  public static ShareUtils SHARE() { return ShareUtils.getInstance(); }
  public static SPUtils SP() { return SPUtils.getInstance(); }
}
