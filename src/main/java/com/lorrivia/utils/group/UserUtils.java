/*
 * Keeps the current user in memory as a mirror of the current record in DbUserManager. The
 * singleton loads that record once, when it is created. Login and setPPU write to the database
 * first and then refresh the cached user, and logout deletes the record and updates the webview
 * cookies. isLogin is true only when the cached ppu is non-empty.
 */
package com.lorrivia.utils.group;

import android.content.Context;

import com.lorrivia.db.entity.User;
import com.lorrivia.db.manager.DbUserManager;
import com.lorrivia.scene.login.api.RequestUserLogin;
import com.lorrivia.scene.webview.WebViewFragment;

public class UserUtils {
    private static final UserUtils ourInstance = new UserUtils();

    public static UserUtils getInstance() {
        return ourInstance;
    }

    /**
     * Loaded once when the singleton is created, so changes made to the database outside this
     * class are not seen here.
     */
    private User mUser = DbUserManager.queryCurrent();

    private UserUtils() {}

    // ---------------------------
    // 登录
    public void onLoginSuccess(RequestUserLogin.Response response) {
        if (response == null) return;

        // Reuses the existing row, so fields other than ppu and uid keep their values.
        User user = DbUserManager.queryCurrent();
        if (user == null) {
            user = new User();
        }

        user.setPpu(response.ppu);
        user.setUid(response.uid);
        DbUserManager.insertOrUpdate(user);

        mUser = user;
    }

    public void logout(Context context) {
        DbUserManager.deleteCurrent();
        mUser = null;
        WebViewFragment.updateCookie(context);
    }

    public void setPPU(String ppu) {
        User user = DbUserManager.queryCurrent();
        // When there is no current row nothing changes; no user is created here.
        if (user == null) return;
        user.setPpu(ppu);
        DbUserManager.insertOrUpdate(user);
        mUser = user;
    }

    public String getPPU() {
        return mUser != null ? mUser.ppu : null;
    }

    public String getUid() {
        // Returns "0" rather than null when no user is cached.
        return mUser == null ? "0" : mUser.getUid();
    }

    public boolean isLogin() {
        String sid = getPPU();
        return sid != null && !sid.isEmpty();
    }
}
