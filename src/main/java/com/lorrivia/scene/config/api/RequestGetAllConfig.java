/*
 * Retrofit GET of system/getAllConfig. The wrapped reply carries a list of Config rows, which the
 * splash stores through DbConfigManager.
 */
package com.lorrivia.scene.config.api;

import com.lorrivia.db.entity.Config;
import com.lorrivia.network.NXResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestGetAllConfig {
    @GET("system/getAllConfig")
    Call<NXResp<Response>> get();

    class Response{
        public List<Config> configList;
    }
}
