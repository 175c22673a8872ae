/*
 * Retrofit call that form-POSTs one configKey and configValue pair to user/saveSetting and reads
 * the reply body as a plain Object.
 */
package com.lorrivia.scene.setting.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestSaveSetting {

    @FormUrlEncoded
    @POST("user/saveSetting")
    Call<NXResp<Object>> set(@Field("configKey") String configKey, @Field("configValue") String configValue);
}
