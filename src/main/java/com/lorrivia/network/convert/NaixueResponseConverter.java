/*
 * Retrofit converter that parses a response body as NXResp wrapped around the requested type,
 * using a Gson adapter built once per converter.
 */
package com.lorrivia.network.convert;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.lorrivia.network.NXResp;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class NaixueResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    @SuppressWarnings("unchecked")
    public NaixueResponseConverter(Gson gson, Type type) {
        this.gson = gson;
        // The adapter targets NXResp<type>, so T here stands for the whole envelope, not just its
        // data.
        this.adapter = (TypeAdapter<T>) gson.getAdapter(TypeToken.get(NXResp.getType(type)));
    }

    @Override
    public T convert(ResponseBody value) throws IOException {
        JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            // Rejects trailing content after the first JSON value, for example two objects back to
            // back, with a JsonIOException.
            if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Closes the body whether parsing succeeds or throws.
            value.close();
        }
    }
}
