/*
 * Declares a Retrofit form POST that looks up a course's stages by course ID. The response maps
 * onto nested public-field classes, where each stage holds its own list of units.
 */
package com.lorrivia.scene.player.api;

import com.lorrivia.network.NXResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RequestQueCourseStage {
    /**
	 * @param courseId       课程ID
	 * @return  list
	 */
    @FormUrlEncoded
    @POST("courseStage/queCourseStage")
    Call<NXResp<Response>> get(@Field("courseId") String courseId);
    class Response {
        public List<Item> list;
        public static class Item {
            public String id;
            public String name;
            /**
             * Kept as text, so numeric ordering needs parsing first; compared as strings, "10"
             * sorts before "9".
             */
            public String orderNum;
            public List<StageUnit> stageUnitList;
            public static class StageUnit {
                public String name;
                public String resourcesId;
                public String resourcesUrl;
                public String unitId;
                public int uploadStatus;
            }
        }
    }
}
