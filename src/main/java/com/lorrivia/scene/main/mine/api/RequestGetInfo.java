/*
 * Retrofit endpoint that fetches the user's profile with a GET to user/getInfo. The result is
 * wrapped in NXResp and carries avatar, nickname, phone and VIP display fields.
 */
package com.lorrivia.scene.main.mine.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestGetInfo {
    @GET("user/getInfo")
    Call<NXResp<Response>> get();

    class Response {
        public String headimgurl;
        public String nickName;
        public String phone;
        public String vipUrl;
        public String vipText;
    }
}
