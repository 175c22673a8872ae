package com.lorrivia.utils.group;

import android.content.Intent;

import com.lorrivia.scene.login.LoginActivity;
import com.lorrivia.utils.Utils;

/**
 * Runs a piece of work that needs a login: at once when logged in, otherwise after the login
 * screen closes.
 */
public class LoginUtils {

    private static LoginUtils sInstance = new LoginUtils();
    public static LoginUtils getInstance() { return sInstance; }

    public interface ILoginCallback {
        /**
         * @param token the user's ppu
         */
        void onSuccess(String token);

        /**
         * The login screen closed without a login.
         */
        void onFail();
    }

    private ILoginCallback mCallback;

    /**
     * Logged in: callback.onSuccess(ppu) at once. Otherwise the callback is kept (replacing an
     * earlier one) and the login screen opens; onLoginFinish answers it.
     */
    public void login(ILoginCallback callback) {
        if (Utils.USER().isLogin()) {
            callback.onSuccess(Utils.USER().getPPU());
            return;
        }
        mCallback = callback;
        Intent intent = new Intent(Utils.CONTEXT(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Utils.CONTEXT().startActivity(intent);
    }

    /**
     * Called when the login screen goes away: the kept callback, if any, learns whether a login
     * was saved, and is dropped.
     */
    public void onLoginFinish() {
        ILoginCallback callback = mCallback;
        mCallback = null;
        if (callback == null) {
            return;
        }
        if (Utils.USER().isLogin()) {
            callback.onSuccess(Utils.USER().getPPU());
        } else {
            callback.onFail();
        }
    }

}
