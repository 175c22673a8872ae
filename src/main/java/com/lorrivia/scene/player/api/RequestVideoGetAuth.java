/*
 * Declares a Retrofit GET that passes a resource ID as a query parameter and returns a play
 * credential, region, video ID and saved progress.
 */
package com.lorrivia.scene.player.api;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface RequestVideoGetAuth {
    /**
	 * @return  auth
	 */
    @GET("course/getAuth")
    Call<NXResp<Response>> get(@Query("resourceId") String resourceId);
    class Response {
        public String auth;
        public String region;
        public String vid;
        public int watchSchedule;
    }
}
