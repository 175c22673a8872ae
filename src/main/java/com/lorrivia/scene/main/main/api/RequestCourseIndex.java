/*
 * Describes one Retrofit GET to course/index and the shape of its payload. get() returns a Call
 * whose body is an NXResp wrapping Response, and the caller decides whether to enqueue or execute
 * it. Response splits the home page into a banner list and four course sections. Each section
 * repeats the same leftTitle, rightTitle, dataUrl and list layout with its own Item type. Every
 * field is a public, mutable and possibly null reference, so readers must check each level before
 * use.
 */
package com.lorrivia.scene.main.main.api;

import com.lorrivia.network.NXResp;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * 首页-数据
 */
public interface RequestCourseIndex {
    /**
     * The path is relative, so the final URL depends on the base URL of the Retrofit instance that
     * creates this interface. Each call to get() makes a fresh Call, and a Retrofit Call can run
     * only once.
     */
    @GET("course/index")
    Call<NXResp<Response>> get();

    class Response {
        public Banner banners;
        public CourseTechnical technicalCourses;
        public CourseFree freeCourses;
        public CourseActivity activityCourses;
        public CourseGold goldCourses;

        // banner列表
        public static class Banner {
            public List<Item> list;

            public static class Item {
                public String imgDataUrl;
                public String url;
            }
        }

        public static class CourseTechnical {
            public String leftTitle;
            public String rightTitle;
            public String dataUrl;
            public List<Item> list;

            public static class Item {
                public String name;
                public String subtitle;
                public String appCourseUrl;
                public String courseAppletsImg;
                public List<Teacher> teacherInfoVOList;

                public static class Teacher {
                    public String name;
                    public String summary;
                }
            }
        }

        public static class CourseFree {
            public String leftTitle;
            public String rightTitle;
            public String dataUrl;
            public List<Item> list;

            public static class Item {
                public String name;
                public String appCourseUrl;
                public String courseAppletsImg;
            }
        }

        public static class CourseActivity {

            public String leftTitle;
            public String rightTitle;
            public String dataUrl;
            public List<Item> list;

            public static class Item {
                public String name;
                /**
                 * Prices stay as the raw strings from the payload, so any parsing or formatting is
                 * left to whoever displays them.
                 */
                public String price;
                public String discountPrice;
                public String subtitle;
                public String appCourseUrl;
                public String courseAppletsImg;
            }
        }

        public static class CourseGold {
            public String leftTitle;
            public String rightTitle;
            public String dataUrl;
            public List<Item> list;

            public static class Item {
                public String appCourseUrl;
                public String courseAppletsImg;
            }
        }
    }
}
