/*
 * Declares a Retrofit endpoint that sends one playback record to the server as a form-encoded
 * POST, with an untyped response payload.
 */
package com.lorrivia.scene.player.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestAddRecord {
    /**
	 * @param courseId       课程ID
	 */
    @FormUrlEncoded
    @POST("userRecord/add")
    Call<NXResp<Object>> set(@Field("courseId") String courseId,
                             @Field("unitId") String unitId,
                             @Field("resourceId") String resourceId,
                             @Field("watchTime") String watchTime,
                             @Field("watchSchedule") String watchSchedule);
}
