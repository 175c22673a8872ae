package com.lorrivia.utils.group;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorrivia.config.Config;
import com.lorrivia.network.NXResp;
import com.lorrivia.network.convert.NaixueResponseConverter;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The shared OkHttpClient and the API's Retrofit built on it.
 */
public class RequestUtils {

    private static RequestUtils sInstance = new RequestUtils();
    public static RequestUtils getInstance() { return sInstance; }

    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;

    /**
     * A new client also means a new Retrofit on the next create().
     */
    public synchronized void setOkHttpClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
        mRetrofit = null;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * An API interface on Config.Request.API_DOMAIN. String bodies come raw, NXResp<X> bodies are
     * read by NaixueResponseConverter with X.
     */
    public synchronized <T> T create(Class<T> service) {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .client(mOkHttpClient)
                    .baseUrl(Config.Request.API_DOMAIN)
                    // callbacks run on the main thread, as on Retrofit's Android platform
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(new NXRespConverterFactory(new Gson()))
                    .build();
        }
        return mRetrofit.create(service);
    }

    private static class NXRespConverterFactory extends Converter.Factory {
        private final Gson gson;

        NXRespConverterFactory(Gson gson) {
            this.gson = gson;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            if (type instanceof ParameterizedType && getRawType(type) == NXResp.class) {
                return new NaixueResponseConverter<NXResp<?>>(gson, getParameterUpperBound(0, (ParameterizedType) type));
            }
            return null;
        }
    }

}
