/*
 * Shows the personal page as one RecyclerView: a single header row followed by a list of config
 * items, both drawn from MineViewModel state. onCreate gets the fragment-scoped MineViewModel and
 * the activity-scoped MainTabViewModel, then registers the fragment as its own lifecycle observer,
 * so every resume runs requestData. The network callbacks write the user and items LiveData, and
 * the observers set up in onCreateView turn each change into a redraw of the matching adapter. A
 * loaded item list is also cached to a file on an IO thread. That cache is read back only when the
 * list request fails and nothing is shown yet.
 */
package com.lorrivia.scene.main.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.lorrivia.R;
import com.lorrivia.config.Config;
import com.lorrivia.network.NXCallback;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.main.mine.adapter.HeaderAdapter;
import com.lorrivia.scene.main.mine.adapter.ItemAdapter;
import com.lorrivia.scene.main.mine.api.RequestGetInfo;
import com.lorrivia.scene.main.mine.api.RequestMineList;
import com.lorrivia.scene.main.mine.viewmodel.MineViewModel;
import com.lorrivia.scene.main.viewmodel.MainTabViewModel;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.CacheUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 我的
 */
public class MineFragment extends Fragment implements LifecycleObserver {
    private MineViewModel mViewModel;
    private MainTabViewModel mMainViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = new ViewModelProvider(this).get(MineViewModel.class);
        // Scoped to the host activity, so this instance is shared with anything else in that
        // activity that asks for MainTabViewModel, including its unread count.
        mMainViewModel = new ViewModelProvider(requireActivity()).get(MainTabViewModel.class);
        // Without this registration the ON_RESUME handler below is never called and no data is
        // loaded.
        getLifecycle().addObserver(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        DelegateAdapter adapter = new DelegateAdapter(layoutManager, false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // header
        HeaderAdapter headerAdapter = new HeaderAdapter(mViewModel, new LinearLayoutHelper());
        // Seeds the count before the first bind. The Integer is unboxed into setUnread(int), so
        // unread must already hold a value at this point.
        headerAdapter.setUnread(mMainViewModel.unread.getValue());
        // DelegateAdapter lays out sub-adapters in the order they are added, so the header stays
        // above the items.
        adapter.addAdapter(headerAdapter);
        // These observers use the view lifecycle, so they are removed when the view is destroyed
        // and registered again on the next onCreateView. The header reads the user value itself
        // during bind, so a redraw is all that is needed.
        mViewModel.user.observe(getViewLifecycleOwner(), new Observer<RequestGetInfo.Response>() {
            @Override
            public void onChanged(RequestGetInfo.Response response) {
                headerAdapter.notifyDataSetChanged();
            }
        });
        mMainViewModel.unread.observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer value) {
                // A null value keeps the previous count but still redraws the header.
                if (value != null) {
                    headerAdapter.setUnread(value);
                }
                headerAdapter.notifyDataSetChanged();
            }
        });
        // item
        ItemAdapter itemAdapter = new ItemAdapter(mViewModel, new LinearLayoutHelper());
        adapter.addAdapter(itemAdapter);
        mViewModel.items.observe(getViewLifecycleOwner(), new Observer<RequestMineList.Response>() {
            @Override
            public void onChanged(RequestMineList.Response response) {
                itemAdapter.notifyDataSetChanged();
            }
        });
        return view;
    }

    /**
     * Runs on every resume, so returning to this page reloads both the user and the list. User
     * info is requested only when logged in, while the item list is always fetched.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void requestData() {
        if (Utils.USER().isLogin()) {
            initDataUser();
        }
        initDataItems();
    }

    private void initDataUser() {
        Utils.REQUEST().create(RequestGetInfo.class).get()
                .enqueue(new NXCallback<RequestGetInfo.Response>() {
                    @Override
                    public void onSuccess(RequestGetInfo.Response response, Call<NXResp<RequestGetInfo.Response>> call, Response<NXResp<RequestGetInfo.Response>> reply) {
                        // A null body leaves the previous user in place. Both failure callbacks
                        // below are empty, so a failed request keeps whatever the header already
                        // shows.
                        if (response != null) {
                            mViewModel.user.setValue(response);
                        }
                    }

                    @Override
                    public void onError(Call<NXResp<RequestGetInfo.Response>> call, Throwable t) {
                    }

                    @Override
                    public void onFail(int code, String msg, Call<NXResp<RequestGetInfo.Response>> call, Response<NXResp<RequestGetInfo.Response>> reply) {
                    }
                });
    }

    private void initDataItems() {
        Utils.REQUEST().create(RequestMineList.class).get()
                .enqueue(new NXCallback<RequestMineList.Response>() {
                    @Override
                    public void onSuccess(RequestMineList.Response response, Call<NXResp<RequestMineList.Response>> call, Response<NXResp<RequestMineList.Response>> reply) {
                        if (response != null) {
                            // In debug builds a test entry is appended before publishing, so it
                            // also ends up in the cached copy written below.
                            if (Config.DEBUG && response.configList != null) {
                                response.configList.add(getTestItem());
                            }
                            mViewModel.items.setValue(response);
                            // observeOn moves the consumer to an IO thread, so the file write runs
                            // after the list is already published and off the calling thread.
                            Observable.just(response)
                                    .observeOn(Schedulers.io())
                                    .subscribe(new Consumer<RequestMineList.Response>() {
                                        @Override
                                        public void accept(RequestMineList.Response response) throws Throwable {
                                            Utils.CACHE().writeToFile(response, CacheUtils.KEY.mineList);
                                            NXLog.d("MineFragment", "cache mineList");
                                        }
                                    });
                        }
                    }

                    @Override
                    public void onFail(int code, String msg, Call<NXResp<RequestMineList.Response>> call, Response<NXResp<RequestMineList.Response>> reply) {
                        useCacheData();
                    }

                    @Override
                    public void onError(Call<NXResp<RequestMineList.Response>> call, Throwable t) {
                        useCacheData();
                    }

                    private void useCacheData() {
                        // The fallback only fills an empty page: if an earlier load already set
                        // items in this ViewModel, the cache never replaces it.
                        if (mViewModel.items.getValue() != null) {
                            return;
                        }
                        // The empty string only starts the chain. The file is read on an IO thread
                        // and the result is switched back to the main thread, where
                        // LiveData.setValue must be called.
                        Observable.just("")
                                .observeOn(Schedulers.io())
                                .map(new Function<String, RequestMineList.Response>() {
                                    @Override
                                    public RequestMineList.Response apply(String s) throws Throwable {
                                        return Utils.CACHE().readFromFile(CacheUtils.KEY.mineList, RequestMineList.Response.class);
                                    }
                                })
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<RequestMineList.Response>() {
                                    @Override
                                    public void accept(RequestMineList.Response response) throws Throwable {
                                        if (response != null) {
                                            mViewModel.items.setValue(response);
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    // No cache (the read gives null, which RxJava refuses): the
                                    // list stays empty.
                                    @Override
                                    public void accept(Throwable throwable) throws Throwable {

                                    }
                                });
                    }
                });
    }

    /**
     * Builds the debug-only entry with a name and a route but no iconUrl, so setData hands a null
     * URI to its icon view.
     */
    private RequestMineList.Response.Item getTestItem() {
        RequestMineList.Response.Item testItem = new RequestMineList.Response.Item();
        testItem.name = "测试";
        testItem.dataUrl = "lorrivia://app/test/main";
        return testItem;
    }
}
