/*
 * Retrofit endpoint for system/indexAd that returns, inside NXResp, a Response holding two urls;
 * two Responses are equal only when both urls are non-null and match.
 */
package com.lorrivia.scene.launch.api;

import androidx.annotation.Nullable;

import com.lorrivia.network.NXResp;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RequestIndexAd {

    @GET("system/indexAd")
    Call<NXResp<Response>> get();

    class Response {
        public String url;

        public String clickUrl;

        @Override
        public boolean equals(@Nullable Object obj) {
            return obj instanceof Response && url != null && url.equals(((Response) obj).url) &&
                    clickUrl != null && clickUrl.equals(((Response) obj).clickUrl);
        }
    }
}
