/*
 * Base class for one method that page JavaScript can call. The final five-argument invoke keeps
 * the JS interface in a weak reference and turns the raw content string into the subclass's type
 * argument. It then calls the subclass's abstract invoke. Subclasses answer through the callback
 * overloads, which all end in the String form; that form hands the result to the stored
 * interface's executeCallback. A callback id may be answered more than once: the APIs here send
 * CODE_SUCCESS at once and CODE_SUCCESS_WITH_DATA later on the same id.
 */
package com.lorrivia.scene.webview.api;

import android.content.Context;

import com.lorrivia.scene.webview.NXWebView;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseApi<T> {
    /**
     * Held weakly, so an API kept alive as a listener does not keep the interface reachable. It is
     * set on each outer invoke; a callback sent before that, or after the interface is collected,
     * is only logged and dropped.
     */
    private WeakReference<NXWebView.NaixueJavascriptInterface> mJsInterfaceRefer;

    public abstract String methodName();

    /**
     * @param context           当前Context
     * @param hybrid            原生交互的接口
     * @param argument          与{@link #getArgumentActualType()}一致
     * @param callback          回调标识，统一使用{@link #callback(String, String)}或
     *                          {@link #callback(String, String, String)}回调结果
     */
    public abstract void invoke(Context context, NXWebView.IHybrid hybrid,
                                T argument, String callback);

    /**
     * 成功，callback表示处理完成，code表示处理的结果，当前callback结束
     * 失败，异步的过程中callback保持一致，status异步成功与否，code错误码
     */
    public static class Response {
        /**
         * The codes are strings, not numbers; negative values are errors, and "1" marks a later
         * message that carries data.
         */
        public final static String CODE_SUCCESS = "0";
        public final static String CODE_SUCCESS_WITH_DATA = "1";
        public final static String CODE_ERROR_METHOD_NOT_FOUND = "-1";
        public final static String CODE_ERROR_INIT_FAIL = "-2";
        public final static String CODE_ERROR_ILLEGAL_ARGUMENT = "-3";
        public final static String CODE_ERROR_EXECUTE_FAIL = "-11";
    }

    /**
     * 子类请不要使用
     */
    public final void invoke(Context context, NXWebView.NaixueJavascriptInterface jsInterface,
                             String method, String content, String callback) {
        mJsInterfaceRefer = new WeakReference<>(jsInterface);
        // A String type argument gets the content unchanged. Any other type is parsed by Gson, so
        // malformed JSON throws here before the subclass runs.
        Object argument = getArgumentActualType() == String.class ? content :
                                    Utils.GSON().fromJson(content, getArgumentActualType());
        invoke(context, jsInterface.getHybrid(), (T) argument, callback);
    }

    /**
     * Sends an empty result string.
     */
    public final void callback(String callback, String code) {
        callback(callback, code, "");
    }
    
    /**
     * @param params 偶数个key value 对（Map）
     */
    public final void callback(String callback, String code, Object... params) {
        // Null or empty params fall back to an empty result string; the "" literal picks the
        // String overload, not this varargs one.
        if (params == null || params.length == 0) {
            callback(callback, code, "");
        } else {
            Map<String, String> map = new HashMap<>();
            // Reads key/value pairs and converts both with String.valueOf. An odd trailing element
            // is dropped, and a repeated key keeps its last value. For example ("a", 1, "b") gives
            // {"a":"1"}.
            for (int i = 0; i < params.length - 1; i += 2) {
                map.put(String.valueOf(params[i]), String.valueOf(params[i + 1]));
            }
            callback(callback, code, Utils.GSON().toJson(map));
        }
    }

    public final void callback(String callback, String code, String result) {
        NXWebView.NaixueJavascriptInterface jsInterface = mJsInterfaceRefer == null ? null :
                mJsInterfaceRefer.get();
        if (jsInterface != null) {
            jsInterface.executeCallback(callback, code, result);
        } else {
            NXLog.w("NXWebView", "callback error, javascriptInterface is null");
        }
    }

    /**
     * @return 返回字符串，直接使用；返回其他，将使用Gson转换为类
     * 所以如果使用其他，需要对应一个已有的类，否则会出现类型转换错误
     */
    public Type getArgumentActualType() {
        // Reads the type argument of the direct generic superclass: WebApiNavigation yields
        // RequestParam. A class two levels below BaseApi, or one that extends it raw, has no
        // ParameterizedType here and the cast throws ClassCastException.
        return ((ParameterizedType) getClass()
                .getGenericSuperclass())
                .getActualTypeArguments()[0];
    }
}
