/*
 * Retrofit call type whose body is always wrapped in NXResp.
 */
package com.lorrivia.network;

import retrofit2.Call;

public interface NXCall<T> extends Call<NXResp<T>> {
}
