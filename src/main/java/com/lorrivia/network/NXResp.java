/*
 * Envelope for every server reply: a status code, a message and a typed data payload.
 */
package com.lorrivia.network;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 网络请求返回结果
 */
public class NXResp<T> {
    public int code;
    public String msg;
    public T data;

    /**
     * Builds the reflective type NXResp<typeArgument> so Gson can parse the envelope and its
     * generic data together; a null argument yields NXResp<String>.
     */
    public static Type getType(Type typeArgument) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return new Type[]{typeArgument == null ? String.class : typeArgument};
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return NXResp.class;
            }
        };
    }

}
