/*
 * Retrofit GET for a host list; the reply is a generic envelope of respCode and respData, here
 * typed as Data holding host and cookie string lists.
 */
package com.lorrivia.test.request;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ReqGetMHost {

    @GET("zzx/transfer/getmhostlist")
    Call<Response<Response.Data>> list();

    class Response<T> {

        public int respCode;
        public T respData;

        public static class Data {
            public List<String> hosts;
            public List<String> cookies;
        }
    }
}
