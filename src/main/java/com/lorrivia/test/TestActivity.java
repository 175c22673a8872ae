/*
 * Debug-only screen for manual checks: a text field opens a typed router path or web URL, and a
 * list runs fixed test actions such as opening login, sending sample network requests, navigating
 * routes and sharing to WeChat. onCreate fills a list of TestItem objects, each pairing a label
 * with a Runnable. The ListView shows each item through its toString, and a tap runs that item's
 * Runnable. When Config.DEBUG is false the activity asks to finish right away.
 */
package com.lorrivia.test;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavigationCallback;
import com.lorrivia.R;
import com.lorrivia.config.Config;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.BaseActivity;
import com.lorrivia.scene.login.LoginActivity;
import com.lorrivia.scene.login.api.RequestUserSend;
import com.lorrivia.test.request.ReqQueCourse;
import com.lorrivia.ui.widget.NXToast;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.lorrivia.wxapi.WXApi;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 测试入口
 *
 */

public class TestActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        if (!Config.DEBUG) {
            // finish() only schedules the close and does not return from onCreate, so the views
            // below are still built.
            finish();
        }

        EditText editText = findViewById(R.id.et_router);
        findViewById(R.id.btn_router_jump).setOnClickListener(v -> {
            // Only onLost acts, showing a toast when no route matches the input; the other
            // navigation hooks are left empty.
            NavigationCallback callback = new NavigationCallback() {
                @Override
                public void onFound(Postcard postcard) {}

                @Override
                public void onLost(Postcard postcard) {
                    NXToast.makeText("落地页配置不存在", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onArrival(Postcard postcard) {}

                @Override
                public void onInterrupt(Postcard postcard) {}
            };

            String content = editText.getText().toString();
            // An empty field does nothing, so no navigation is attempted with a blank path.
            if (TextUtils.isEmpty(content)) {
                return;
            }

            if (content.startsWith("http://") || content.startsWith("https://")) {
                // url 形式
                Utils.ROUTER().build("/core/web").withString("url", content).navigation(null, callback);
            } else {
                // path 形式
                Utils.ROUTER().build(content).navigation(null, callback);
            }
        });

        List<TestItem> items = new ArrayList<>();

        items.add(new TestItem("登录", new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(TestActivity.this, LoginActivity.class));
            }
        }));

        items.add(new TestItem("http request", new Runnable() {
            @Override
            public void run() {
                // Sends a request with a fixed sample phone number. The body is serialized to JSON
                // for both the toast and the log; on an error status Retrofit gives a null body,
                // so the text reads "null".
                Utils.REQUEST().create(RequestUserSend.class)
                        .phone("13800000000")
                        .enqueue(new Callback<NXResp<String>>() {
                            @Override
                            public void onResponse(Call<NXResp<String>> call, Response<NXResp<String>> response) {
                                NXToast.makeText("onResponse " + Utils.GSON().toJson(response.body()), Toast.LENGTH_SHORT).show();
                                NXLog.d("TestActivity", "onResponse: " + Utils.GSON().toJson(response.body()));
                            }

                            @Override
                            public void onFailure(Call<NXResp<String>> call, Throwable t) {
                                NXToast.makeText("onFailure " + t, Toast.LENGTH_SHORT).show();
                                NXLog.d("TestActivity", "onFailure: " + t);
                            }
                        });
            }
        }));

        items.add(new TestItem("http request - LOGIN", new Runnable() {
            @Override
            public void run() {
                // Calls the course query endpoint, declared with a String body. Gson's toJson
                // wraps that string in quotes and escapes it before it is shown.
                Utils.REQUEST().create(ReqQueCourse.class)
                        .list()
                        .enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                NXToast.makeText("onResponse " + Utils.GSON().toJson(response.body()), Toast.LENGTH_SHORT).show();
                                NXLog.d("TestActivity", "onResponse: " + Utils.GSON().toJson(response.body()));
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                NXToast.makeText("onFailure " + t, Toast.LENGTH_SHORT).show();
                                NXLog.d("TestActivity", "onFailure: " + t);
                            }
                        });
            }
        }));

        items.add(new TestItem("arouter-url", new Runnable() {
            @Override
            public void run() {
                // Navigates by a full scheme URI rather than a path; the url query value is
                // percent-encoded so its slashes and colon stay inside one parameter.
                Utils.ROUTER().build("lorrivia://app/core/web?url=https%3a%2f%2fsite.example%2f").navigation();
            }
        }));

        items.add(new TestItem("arouter-code", new Runnable() {
            @Override
            public void run() {
                // Passes typed extras: "key" as a long, "tab" as an int and two strings, so the
                // target must read each with the matching type.
                Utils.ROUTER().build("/core/main")
                        .withLong("key", 1)
                        .withInt("tab", 2)
                        .withString("url", "https://www.baidu.com")
                        .withString("key3", "888")
                        .navigation();
            }
        }));

        // Loads a page bundled in the app's assets through the same web route used for remote
        // URLs.
        items.add(new TestItem("WebView JSSDK", () ->
            Utils.ROUTER().build("/core/web").withString("url", "file:///android_asset/test.html").navigation()));

        items.add(new TestItem("视频播放", () ->
                Utils.ROUTER().build("/video/play")
                        .withString("resourceId", "598a4173b37340b5886277a9cb3fdfd7")
                        .withString("courseId", "54")
                        .withString("unitId", "42")
                        .navigation()));

        items.add(new TestItem("设置", () ->
                Utils.ROUTER().build("/core/setting").navigation()));

        items.add(new TestItem("分享", new Runnable() {
            @Override
            public void run() {
                WXApi.getInstance().shareWebPage(TestActivity.this, true, "title", "content", "https://ss0.bdstatic.com/70cFvHSh_Q1YnxGkpoWK1HF6hhy/it/u=3695747393,3601045127&fm=26&gp=0.jpg", "http://m.zhuanzhuan.com", new WXApi.ShareCallback() {
                    @Override
                    public void onSuccess(BaseResp baseResp) {
                        NXToast.makeText("share success", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFail(BaseResp baseResp) {
                        NXToast.makeText("share fail", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }));

        ListView listView = findViewById(R.id.list_view);
        // ArrayAdapter renders each row with TestItem.toString, so the label is what appears.
        listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition returns the object given to the adapter, so the cast back to
                // TestItem holds.
                TestItem item = (TestItem) parent.getItemAtPosition(position);
                item.onClick();
            }
        });
    }

    /**
     * Label plus action for one row; with a null Runnable a tap does nothing.
     */
    private class TestItem {
        public String text;
        public Runnable runnable;

        public TestItem(String text, Runnable runnable) {
            this.text = text;
            this.runnable = runnable;
        }

        public void onClick () {
            if (runnable != null) {
                runnable.run();
            }
        }

        @Override
        public String toString() {
            return text;
        }
    }
}
