/*
 * Base Retrofit callback for NXResp-wrapped calls. It hides an optional loading dialog, sorts each
 * outcome, shows a toast and hands the result to one abstract method. A missing body and a nonzero
 * body code both go to onFail; only code 0 reaches onSuccess; transport exceptions go to onError.
 * In debug builds the toast carries the request URL and always shows; otherwise needToastResult
 * decides.
 */
package com.lorrivia.network;

import android.text.TextUtils;
import android.widget.Toast;

import com.lorrivia.R;
import com.lorrivia.config.Config;
import com.lorrivia.ui.widget.ILoadingDialog;
import com.lorrivia.ui.widget.NXToast;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 请求回调
 */
public abstract class NXCallback<T> implements Callback<NXResp<T>> {
    /**
     * Held weakly so a pending request does not keep the screen that owns the dialog alive; null
     * when no dialog was given or after the first hide.
     */
    private WeakReference<ILoadingDialog> loadingDialogRef;

    public NXCallback() {
    }

    /**
     * Shows the dialog at construction, so create the callback just before enqueueing the call.
     */
    public NXCallback(ILoadingDialog dialog) {
        if (dialog != null) {
            this.loadingDialogRef = new WeakReference<>(dialog);
            dialog.showLoading();
        }
    }

    @Override
    public final void onResponse(Call<NXResp<T>> call, Response<NXResp<T>> response) {
        // The dialog is hidden first on every path, before any toast or subclass callback runs.
        hideDialog();

        // Retrofit leaves the body null for non-2xx HTTP responses, so an HTTP error such as 500
        // lands here rather than in the body-code branch below.
        if (response.body() == null) {
            String prefix = Config.DEBUG ? call.request().url() + " " : "";
            NXLog.i("NXCallback", "网络异常 %s", prefix);
            if (Config.DEBUG) {
                NXToast.makeText(prefix + "网络异常", Toast.LENGTH_SHORT).show();
            } else {
                if (needToastResult())
                    NXToast.makeText("网络异常", Toast.LENGTH_SHORT).show();
            }
            // Integer.MIN_VALUE marks the no-body case so subclasses can tell it apart from any
            // server code.
            onFail(Integer.MIN_VALUE, Utils.RESOURCE().getString(R.string.request_error_prompt), call, response);
        } else if (response.body().code != 0) {
            String prefix = Config.DEBUG ? call.request().url() + " " : "";
            //校验其它状态码
            LoginStatusRefreshUtils.checkHttpResponse(response.body().code);
            NXLog.i("NXCallback", "onFail code=%s msg=%s %s", response.body().code, response.body().msg, prefix);
            if (Config.DEBUG) {
                NXToast.makeText("onFail code=" + response.body().code + " msg=" + response.body().msg + "\n" + prefix, Toast.LENGTH_SHORT).show();
            } else {
                final String errTip;
                // An empty or null msg falls back to a generic server-error text.
                if (TextUtils.isEmpty(response.body().msg)) {
                    errTip = "服务端错误";
                } else {
                    errTip = response.body().msg;
                }
                if (needToastResult())
                    NXToast.makeText(errTip, Toast.LENGTH_SHORT).show();
            }
            onFail(response.body().code, response.body().msg, call, response);
        } else {
            NXLog.i("NXCallback", "onSuccess %s", call.request().url());
            onSuccess(response.body().data, call, response);
        }
    }

    @Override
    public final void onFailure(Call<NXResp<T>> call, Throwable t) {
        hideDialog();
        String prefix = Config.DEBUG ? call.request().url() + " " : "";
        NXLog.i("NXCallback", "onError %s %s", t.toString(), prefix);
        if (Config.DEBUG) {
            NXToast.makeText(prefix + "onError", Toast.LENGTH_SHORT).show();
        } else {
            if (needToastResult())
                NXToast.makeText("网络错误", Toast.LENGTH_SHORT).show();
        }

        onError(call, t);
    }

    /**
     * 返回状态code == 0 时回调,<code>Call<NXResp<T>> call</code>参数提供请求内容
     */
    public abstract void onSuccess(T data, Call<NXResp<T>> call, Response<NXResp<T>> response);

    /**
     * 请求失败(返回状态code != 0 或返回内容为空).参数<code>Call<NXResp<T>> call</code>提供请求内容;参数<code>Response<NXResp<T>> response</code>提供结果内容
     */
    public abstract void onFail(int code, String msg, Call<NXResp<T>> call, Response<NXResp<T>> response);

    /**
     * 当异常时回调,<code>Call<NXResp<T>> call</code>参数提供请求内容
     */
    public abstract void onError(Call<NXResp<T>> call, Throwable t);

    private void hideDialog() {
        ILoadingDialog loading = loadingDialogRef != null ? loadingDialogRef.get() : null;
        if (loading != null) {
            loading.hideLoading();
        }
        // Cleared so any later call finds no dialog to hide.
        this.loadingDialogRef = null;
    }

    /**
     * Subclasses override this to return false and suppress the non-debug toasts; debug toasts
     * ignore it.
     */
    public boolean needToastResult() {
        return true;
    }

}
