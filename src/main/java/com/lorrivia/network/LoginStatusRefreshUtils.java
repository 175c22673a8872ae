/*
 * Reacts to a body code of 401 by logging the current user out, starting a fresh login, and
 * returning to the main screen whether that login succeeds or fails.
 */
package com.lorrivia.network;

import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.LoginUtils;

public class LoginStatusRefreshUtils {
    public static void checkHttpResponse(int code) {
        // Every code other than 401 leaves the session untouched.
        if (401 == code) {
            Utils.USER().logout(Utils.CONTEXT());
            Utils.LOGIN().login(new LoginUtils.ILoginCallback() {
                @Override
                public void onSuccess(String token) {
                    Utils.ROUTER().navigationToMain(Utils.CONTEXT());
                }

                @Override
                public void onFail() {
                    Utils.ROUTER().navigationToMain(Utils.CONTEXT());
                }
            });
        }
    }
}
