package com.lorrivia.scene.login.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.POST;

public interface RequestUserLogout {
    /**
     * Ends the current PPU on the server.
     */
    @POST("user/logout")
    Call<NXResp<Object>> send();
}
