/*
 * Maps JS method names to API classes. Each class is instantiated once at registration to read its
 * methodName. getApi then builds a fresh instance for every lookup and never returns null: an
 * unknown name yields NotFoundApi and a failed construction yields ErrorApi.
 */
package com.lorrivia.scene.webview.api;

import com.lorrivia.utils.NXLog;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseGroup {
    private Map<String, Class<? extends BaseApi>> apis = new HashMap<>();

    public abstract String namespace();

    public void addApi(Class<? extends BaseApi> clazz) {
        try {
            // Needs an accessible no-arg constructor; on failure the class is only logged and left
            // unregistered. A repeated method name replaces the earlier class.
            apis.put(clazz.newInstance().methodName(), clazz);
        } catch (Exception e) {
            e.printStackTrace();
            NXLog.w("BaseGroup", "addApi Exception %s", e);
        }
    }

    public BaseApi getApi(String methodName) {
        Class<? extends BaseApi> clazz = apis.get(methodName);
        if (clazz == null) {
            return new NotFoundApi(methodName);
        } else {
            try {
                return clazz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                NXLog.w("BaseGroup", "getApi Exception %s", e);
                return new ErrorApi(e);
            }
        }
    }
}
