package com.lorrivia.scene.login.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestUserBindUser {
    /**
     * Binds the phone with its captcha. Sent with LoginViewModel.ppuInMemory.
     */
    @FormUrlEncoded
    @POST("user/bindUser")
    Call<NXResp<Object>> bind(@Field("phone") String phone, @Field("captcha") String captcha);
}
