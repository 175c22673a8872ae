/*
 * Retrofit endpoint that fetches the "mine" page entries with a GET to system/mineList, wrapped in
 * NXResp.
 */
package com.lorrivia.scene.main.mine.api;

import com.lorrivia.network.NXResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestMineList {
    @GET("system/mineList")
    Call<NXResp<Response>> get();

    class Response {
        public List<Item> configList;

        /**
         * One entry with an icon URL, a display name and a dataUrl string.
         */
        public static class Item {
            public String iconUrl;
            public String name;
            public String dataUrl;
        }
    }
}
