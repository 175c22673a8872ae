/*
 * Shows the course home page as one RecyclerView stacked from section adapters, all of which read
 * the same MainViewModel.data LiveData. When the view is created, a cached response is read on an
 * IO thread and published, and then the network request runs. Pulling to refresh repeats only the
 * network request. Each successful non-null network response replaces the LiveData value and is
 * written back to the cache. The observer then re-notifies every section adapter so each re-reads
 * the value. On first load requestCacheData starts requestData only after publishing the cached
 * copy, so the cached copy appears first and the network copy replaces it.
 */
package com.lorrivia.scene.main.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.FixLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.lorrivia.R;
import com.lorrivia.network.NXCallback;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.main.main.adapter.ActivityAdapter;
import com.lorrivia.scene.main.main.adapter.BannerAdapter;
import com.lorrivia.scene.main.main.adapter.BottomBlankAdapter;
import com.lorrivia.scene.main.main.adapter.FreeAdapter;
import com.lorrivia.scene.main.main.adapter.GoldAdapter;
import com.lorrivia.scene.main.main.adapter.TechnicalAdapter;
import com.lorrivia.scene.main.main.adapter.TitleAdapter;
import com.lorrivia.scene.main.main.api.RequestCourseIndex;
import com.lorrivia.scene.main.main.viewmodel.MainViewModel;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.CacheUtils;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

public class MainFragment extends Fragment {

    /**
     * Created in onCreate with this fragment as owner, so the instance and its data outlive a
     * recreated view; every section adapter is handed this same instance.
     */
    private MainViewModel mViewModel;
    /**
     * Kept so the network callbacks can stop the refresh spinner; it is null until onCreateView
     * runs.
     */
    private QMUIPullRefreshLayout mPullRefreshLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        mPullRefreshLayout = view.findViewById(R.id.pull_to_refresh);
        // Only onRefresh acts: a pull triggers a fresh network request without rereading the
        // cache.
        mPullRefreshLayout.setOnPullListener(new QMUIPullRefreshLayout.OnPullListener() {
            @Override
            public void onMoveTarget(int offset) {
            }

            @Override
            public void onMoveRefreshView(int offset) {
            }

            @Override
            public void onRefresh() {
                requestData();
            }
        });
        VirtualLayoutManager virtualLayoutManager = new VirtualLayoutManager(requireActivity());
        // False lets each section keep its own view-type numbering. ActivityAdapter depends on
        // this, since it returns its position (0 or 1) as the view type.
        DelegateAdapter adapter = new DelegateAdapter(virtualLayoutManager, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(virtualLayoutManager);
        // Sections are appended below in top-to-bottom display order, starting with the fixed
        // title and ending with the 25dp blank spacer.
        recyclerView.setAdapter(adapter);

        // 标题栏固定在顶部
        adapter.addAdapter(new TitleAdapter(new FixLayoutHelper(0, 0)));
        // 占标题栏所占高度
        adapter.addAdapter(new TitleAdapter(new LinearLayoutHelper()));
        // banner轮播
        adapter.addAdapter(new BannerAdapter(mViewModel, new LinearLayoutHelper()));
        // 黄金课程
        adapter.addAdapter(new GoldAdapter(mViewModel, new LinearLayoutHelper()));
        // 限时特惠
        adapter.addAdapter(new ActivityAdapter(mViewModel, new LinearLayoutHelper()));
        // 免费听课
        adapter.addAdapter(new FreeAdapter(mViewModel, new LinearLayoutHelper()));
        // 专业课程
        adapter.addAdapter(new TechnicalAdapter(mViewModel, new LinearLayoutHelper()));
        // 底部空白
        adapter.addAdapter(new BottomBlankAdapter(new LinearLayoutHelper()));

        // Bound to the view lifecycle so the observer goes away with the view. Each new value
        // notifies the outer adapter and then every section, because sections read the ViewModel
        // on bind and their counts change with it. For example, ActivityAdapter goes from 0 to 2
        // items once activity courses arrive.
        mViewModel.data.observe(getViewLifecycleOwner(), new Observer<RequestCourseIndex.Response>() {
            @Override
            public void onChanged(RequestCourseIndex.Response response) {
                adapter.notifyDataSetChanged();
                for (int i = 0; i < adapter.getAdaptersCount(); i++) {
                    adapter.findAdapterByIndex(i).notifyDataSetChanged();
                }
            }
        });
        // Runs on every view creation, so each recreated view re-reads the cache and then
        // re-requests the network.
        requestCacheData();
        return view;
    }

    // 请求缓存数据刷新页面
    private void requestCacheData() {
        // The just("") item only carries the work onto an IO thread for the file read; the result
        // is delivered on the main thread, where setValue is allowed.
        Observable.just("")
                .observeOn(Schedulers.io())
                .map(new Function<String, RequestCourseIndex.Response>() {
                    @Override
                    public RequestCourseIndex.Response apply(String s) throws Throwable {
                        // If this returns null, RxJava 3 turns it into an error, so a missing
                        // cache entry goes to the error consumer, which still calls requestData.
                        return Utils.CACHE().readFromFile(CacheUtils.KEY.mainPage, RequestCourseIndex.Response.class);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RequestCourseIndex.Response>() {
                    @Override
                    public void accept(RequestCourseIndex.Response response) throws Throwable {
                        // Publishes the cached copy, if any, before the network call so the page
                        // fills without waiting for the server.
                        if (response != null && mViewModel != null) {
                            mViewModel.data.setValue(response);
                        }
                        requestData();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // A failed cache read still falls through to the network request.
                        requestData();
                    }
                });
    }

    // 首页数据接口
    private void requestData() {
        // Each call enqueues a fresh request; every outcome below ends the pull-to-refresh
        // spinner.
        Utils.REQUEST().create(RequestCourseIndex.class).get().enqueue(new NXCallback<RequestCourseIndex.Response>() {
            @Override
            public void onSuccess(RequestCourseIndex.Response response, Call<NXResp<RequestCourseIndex.Response>> call,
                                  Response<NXResp<RequestCourseIndex.Response>> originResp) {
                if (mPullRefreshLayout != null) {
                    mPullRefreshLayout.finishRefresh();
                }
                // A null payload leaves the current (possibly cached) data on screen and the cache
                // file untouched.
                if (response != null) {
                    mViewModel.data.setValue(response);
                    // The write runs on an IO thread after the value is published, so the UI does
                    // not wait for disk; requestCacheData reads this file the next time a view is
                    // created.
                    Observable.just(response)
                            .observeOn(Schedulers.io())
                            .subscribe(new Consumer<RequestCourseIndex.Response>() {
                                @Override
                                public void accept(RequestCourseIndex.Response response) throws Throwable {
                                    Utils.CACHE().writeToFile(response, CacheUtils.KEY.mainPage);
                                    NXLog.d("MainFragment", "cache mainPage");
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Throwable {

                                }
                            });
                }
            }

            // Server-reported failure: only the spinner is stopped, and the existing data stays.
            @Override
            public void onFail(int code, String msg, Call<NXResp<RequestCourseIndex.Response>> call,
                                Response<NXResp<RequestCourseIndex.Response>> originResp) {
                if (mPullRefreshLayout != null) {
                    mPullRefreshLayout.finishRefresh();
                }
            }

            // Transport error is handled like onFail, so the page keeps its last data.
            @Override
            public void onError(Call<NXResp<RequestCourseIndex.Response>> call, Throwable t) {
                if (mPullRefreshLayout != null) {
                    mPullRefreshLayout.finishRefresh();
                }
            }
        });
    }
}
