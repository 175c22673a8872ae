package com.lorrivia.scene.login.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestUserLogin {
    /**
     * @param code WeChat auth code
     */
    @FormUrlEncoded
    @POST("user/login")
    Call<NXResp<Response>> authCode(@Field("code") String code);

    class Response {
        /**
         * Cookie form "PPU=<token>;", sent back as is.
         */
        public String ppu;
        public String uid;
        /**
         * True while the user has no phone bound.
         */
        public boolean bindPhone;
    }
}
