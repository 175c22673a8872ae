/*
 * Retrofit GET for the course query endpoint, declared with a String body.
 */
package com.lorrivia.test.request;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ReqQueCourse {

    @GET("course/queCourse")
    Call<String> list();
}
