/*
 * Retrofit call that GETs system/update, returning the app version, an index URL, a string flag in
 * forceUdpate and a list of content lines.
 */
package com.lorrivia.scene.update.api;

import com.lorrivia.network.NXResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestUpdate {

    @GET("system/update")
    Call<NXResp<Response>> get();

    class Response {

        public String appVersion;

        public String indexUrl;

        public String forceUdpate;

        public List<String> content;
    }
}
