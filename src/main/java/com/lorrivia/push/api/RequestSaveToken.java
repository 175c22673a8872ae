/*
 * Retrofit endpoint that posts a token and a push client id as form fields to system/saveToken.
 */
package com.lorrivia.push.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestSaveToken {
    @POST("system/saveToken")
    @FormUrlEncoded
    Call<NXResp<Object>> save(@Field("token") String token, @Field("getuiToken") String getuiToken);

}
