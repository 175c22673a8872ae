/*
 * Retrofit interface for one GET that fetches video play-auth data from a fixed host. request
 * builds its own Retrofit on that base URL while reusing the shared OkHttp client, and the scalars
 * converter hands the body back as a raw String to the given callback.
 */
package com.lorrivia.test.request;

import com.lorrivia.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.GET;

public interface ReqAliyunGetPlayAuth {

    @GET("player/getVideoPlayAuth")
    Call<String> get();

    static void request(Callback<String> callback) {
        Retrofit retrofit = new Retrofit.Builder()
                .client(Utils.REQUEST().getOkHttpClient())
                .baseUrl("https://alivc-demo.aliyuncs.com/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();

        retrofit.create(ReqAliyunGetPlayAuth.class).get().enqueue(callback);
    }

    class Response {

        public String playAuth;
        public String vid;
    }
}
