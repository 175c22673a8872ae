/*
 * Retrofit call that GETs user/getUserSet and wraps a list of setting items, each with a config
 * key, a switch-status string and a name.
 */
package com.lorrivia.scene.setting.api;

import com.lorrivia.network.NXResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestGetUserSet {

    @GET("user/getUserSet")
    Call<NXResp<Response>> get();

    class Response {

        public List<Item> setList;

        public static class Item {

            public String configKey;

            public String switchStatus;

            public String name;
        }
    }
}
