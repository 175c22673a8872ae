/*
 * Keeps one shared Gson with default settings behind a singleton, so all callers serialize and
 * parse the same way.
 */
package com.lorrivia.utils.group;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.lang.reflect.Type;
import java.util.Map;

public class GsonUtils {

    private static GsonUtils sInstance = new GsonUtils();
    public static GsonUtils getInstance() { return sInstance; }

    private final Gson mGson = new Gson();

    public String toJson(Object object) {
        return mGson.toJson(object);
    }

    public <T> T fromJson(String json, Type type) {
        return mGson.fromJson(json, type);
    }

    public <T> T fromJson(JsonReader reader, Class<T> cls) {
        return mGson.fromJson(reader, cls);
    }

    /**
     * A JSON object read as a Map with keys and values of the given types.
     */
    public <K, V> Map<K, V> fromJsonToMap(String json, Class<K> keyClass, Class<V> valueClass) {
        // getParameterized builds the type at run time, e.g. (String.class, Integer.class) gives
        // Map<String, Integer>, so Gson converts each key and value to those classes rather than
        // its untyped defaults.
        return mGson.fromJson(json, TypeToken.getParameterized(Map.class, keyClass, valueClass).getType());
    }

}
