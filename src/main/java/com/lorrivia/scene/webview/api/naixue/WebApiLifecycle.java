/*
 * Reports host lifecycle changes to the page. invoke acknowledges the call, stores its callback id
 * and registers this object as the hybrid's lifecycle observer. Each ON_RESUME or ON_PAUSE event
 * then sends a status message on that id.
 */
package com.lorrivia.scene.webview.api.naixue;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.scene.webview.api.BaseApi;

public class WebApiLifecycle extends BaseApi<Object> implements LifecycleObserver {

    /**
     * Callback id from the latest invoke; the lifecycle methods reuse it. It is null until invoke
     * runs.
     */
    private String callback = null;

    @Override
    public String methodName() {
        return "setLifecycleListener";
    }

    @Override
    public void invoke(Context context, NXWebView.IHybrid hybrid, Object argument, String callback) {
        callback(callback, Response.CODE_SUCCESS);
        // Stored before registering, so events delivered during setLifecycleObserver already carry
        // this id.
        this.callback = callback;
        hybrid.setLifecycleObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        callback(callback, Response.CODE_SUCCESS_WITH_DATA, "status", "onResume");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        callback(callback, Response.CODE_SUCCESS_WITH_DATA, "status", "onPause");
    }
}
