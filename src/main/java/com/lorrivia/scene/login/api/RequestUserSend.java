package com.lorrivia.scene.login.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestUserSend {
    /**
     * Asks for a captcha for the phone. Sent with LoginViewModel.ppuInMemory.
     */
    @FormUrlEncoded
    @POST("user/send")
    Call<NXResp<String>> phone(@Field("phone") String phone);
}
