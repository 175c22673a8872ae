/*
 * Splash screen that runs InitData.init off the main thread and shows a privacy dialog until the
 * user accepts it once. It then shows a cached ad image with a two-second countdown before opening
 * MainActivity. While the splash is up, two background requests refresh the server config and the
 * ad, downloading the ad's image into the cache, so a new ad appears on a later launch rather than
 * this one. The io steps and timers are kept in mDisposables so they stop in onDestroy. hasJumped
 * lets only the first of the competing exits (ad tap, countdown end, no-ad timer) start
 * MainActivity.
 */
package com.lorrivia.scene.launch;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.init.InitData;
import com.lorrivia.network.NXCallback;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.config.api.RequestGetAllConfig;
import com.lorrivia.scene.launch.api.RequestIndexAd;
import com.lorrivia.scene.main.MainActivity;
import com.lorrivia.ui.widget.CommonHeadBar;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.CacheUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

public class LaunchActivity extends Activity {
    /**
     * Static, so it outlives this instance for as long as the process lives. init() sets it, and
     * it tells a later onCreate of the splash that the flow has already run once.
     */
    private static boolean sHasShown;
    /**
     * Countdown length. interval ticks 0, 1 and 2 are taken (MAX + 1 ticks), which show 2, 1 and 0
     * and jump on tick 2, about two seconds after the image appears.
     */
    final int COUNT_DOWN_MAX_SECONDS = 2;

    /**
     * Set by the first jumpToMain call, after which both overloads return at once. An ad tap
     * racing the countdown therefore starts MainActivity only once.
     */
    private boolean hasJumped = false;

    /**
     * The splash's own steps (InitData, the ad read, the timers), disposed when it is destroyed,
     * so a splash left with back opens nothing later.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        hasJumped = false;
        NXLog.d("NXApplication", "LaunchActivity hasShown=%s", sHasShown);

        // The splash was started again in a process where it already ran. If the current task
        // holds more than one activity, finishing reveals the app that is already open; otherwise
        // the splash is skipped and MainActivity opens directly. If ActivityManager is null, the
        // normal flow below runs.
        if(sHasShown) {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                if (taskInfo != null && taskInfo.get(0) != null && taskInfo.get(0).numActivities > 1) {
                    finish();
                    NXLog.d("NXApplication", "LaunchActivity hasShown=%s type1", sHasShown);
                    return;
                }
                NXLog.d("NXApplication", "LaunchActivity hasShown=%s type2", sHasShown);
                jumpToMain();
                return;
            }
        }

        Utils.STATUS_BAR().setTranslucent(this);
        Utils.STATUS_BAR().setIconDark(this, true);

        View rootView = getWindow().getDecorView();
        CommonHeadBar commonHeadBar = new CommonHeadBar(rootView);
        commonHeadBar.setShowItems(0);

        // InitData.init runs on an io thread. The main thread chooses between the privacy dialog
        // and init() only after it returns, so init() never starts before InitData.init has
        // finished.
        mDisposables.add(Observable.just("1")
                .observeOn(Schedulers.io())
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Throwable {
                        NXLog.d("NXApplication", "InitData before");
                        InitData.init();
                        NXLog.d("NXApplication", "InitData after");
                        return s;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Throwable {
                        // A missing key counts as a first launch. The flag is cleared only when
                        // the user accepts, so declining or killing the app before accepting shows
                        // the dialog again next time.
                        boolean firstLaunch = Utils.SP().getBoolean("key_first_launch", true);
                        if (!firstLaunch) {
                            init();
                            return;
                        }

                        // Back and outside touches cannot dismiss the dialog, so the user must
                        // pick an action. The negative action closes the splash without calling
                        // init(), and the positive one dismisses the dialog, starts init() and
                        // then clears the first-launch flag.
                        new LaunchPrivacyDialogBuilder(LaunchActivity.this)
                                .setTitle(R.string.launch_privacy_dialog_title)
                                .addAction(0, R.string.launch_privacy_dialog_negative, QMUIDialogAction.ACTION_PROP_NEGATIVE,
                                        new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        finish();
                                    }
                                }).addAction(0, R.string.launch_privacy_dialog_positive, QMUIDialogAction.ACTION_PROP_POSITIVE,
                                        new QMUIDialogAction.ActionListener() {
                                            @Override
                                            public void onClick(QMUIDialog dialog, int index) {
                                                dialog.dismiss();
                                                init();
                                                Utils.SP().setBoolean("key_first_launch", false);
                                            }
                                        }).setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .create(R.style.LaunchPrivacyDialog)
                                .show();
                    }
                }));
    }

    private void init() {
        // Marks the flow as run for the relaunch check in onCreate, before any of the async work
        // below completes.
        sHasShown = true;

        NXLog.d("NXApplication", "requestData Before");
        // Both requests are enqueued and return at once. Their results only update caches, which
        // this launch does not wait for.
        requestData();
        requestAllConfig();
        NXLog.d("NXApplication", "requestData after");
        // Reads, on an io thread, the ad response saved by an earlier requestData. readFromFile
        // can return null, as requestData also allows for; RxJava's map turns a null into a
        // NullPointerException, so the error consumer runs instead of showImage.
        mDisposables.add(Observable.just("1")
                .observeOn(Schedulers.io())
                .map(new Function<String, RequestIndexAd.Response>() {
                    @Override
                    public RequestIndexAd.Response apply(String s) throws Throwable {
                        RequestIndexAd.Response response = Utils.CACHE().readFromFile(CacheUtils.KEY.launchImageResponse, RequestIndexAd.Response.class);
                        NXLog.d("NXApplication", "readFromFile after");
                        return response;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RequestIndexAd.Response>() {
                    @Override
                    public void accept(RequestIndexAd.Response response) throws Throwable {
                        NXLog.d("NXApplication", "showImage");
                        showImage(response);
                    }
                }, new Consumer<Throwable>() {
                    // This path runs when there is no cached ad or the read failed. It waits one
                    // second on a timer and then opens MainActivity without a click URL; the timer
                    // is in mDisposables, so a destroyed splash never jumps.
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        NXLog.d("NXApplication", "jumpToMain");

                        NXLog.d("NXApplication", "nodata jumpToMain before");
                        mDisposables.add(Observable.timer(1, TimeUnit.SECONDS, Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Long>() {
                                    @Override
                                    public void accept(Long aLong) throws Throwable {
                                        NXLog.d("NXApplication", "nodata jumpToMain after");
                                        jumpToMain();
                                    }
                                }));
                    }
                }));
    }

    /**
     * Called only with a non-null cached response. It loads the response's url into the Fresco
     * view and makes a tap jump with the ad's clickUrl.
     */
    private void showImage(RequestIndexAd.Response response) {
        SimpleDraweeView sdv = findViewById(R.id.sdv);
        Utils.IMAGE().setImageUrlToFresco(sdv, response.url);
        sdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToMain(response.clickUrl);
            }
        });
        TextView textView = findViewById(R.id.text_view);
        long startTime = SystemClock.elapsedRealtime();
        NXLog.d("NXApplication", "data countStart before");
        // interval(0, 1000) emits 0 at once and then one tick per second. take(MAX + 1) ends it
        // after tick 2, and tick 2 is the one that calls jumpToMain.
        mDisposables.add(Flowable.interval(0, 1000, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io())
                .take(COUNT_DOWN_MAX_SECONDS + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Throwable {
                        if(aLong > COUNT_DOWN_MAX_SECONDS) {
                            return;
                        }
                        textView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the seconds left: tick 0 shows 2, tick 1 shows 1 and tick
                                // 2 shows 0.
                                textView.setText(String.valueOf((COUNT_DOWN_MAX_SECONDS - aLong)));
                            }
                        });
                        if(aLong == COUNT_DOWN_MAX_SECONDS) {
                            jumpToMain();
                            NXLog.d("NXApplication", "data countEnd jumpToMain cost=%sms", SystemClock.elapsedRealtime() - startTime);
                        }
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Cancels the InitData step, the ad read and both timers, so a splash left with back never
        // opens MainActivity later. The network callbacks in requestData and requestAllConfig, and
        // the io work they start, are not in this set and run to completion.
        mDisposables.dispose();
        super.onDestroy();
    }

    /**
     * Same as jumpToMain(), except that it passes the ad's clickUrl to MainActivity as the
     * launchClickDataUrl extra.
     */
    private void jumpToMain(String clickUrl) {
        if (hasJumped) {
            return;
        }
        hasJumped = true;
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("launchClickDataUrl", clickUrl);
        startActivity(intent);
        finish();
        // Applied right after finish(), so this switch uses the slide animations instead of the
        // default transition.
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    private void jumpToMain() {
        if (hasJumped) {
            return;
        }
        hasJumped = true;
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Fetches every config entry and stores the list through DbConfigManager on an io thread. A
     * null body, a null configList, a failed call or an erroring call all leave the stored config
     * untouched, and those errors are dropped.
     */
    private void requestAllConfig() {
        RequestGetAllConfig request = Utils.REQUEST().create(RequestGetAllConfig.class);
        request.get().enqueue(new NXCallback<RequestGetAllConfig.Response>() {
            @Override
            public void onSuccess(RequestGetAllConfig.Response response, Call<NXResp<RequestGetAllConfig.Response>> call, Response<NXResp<RequestGetAllConfig.Response>> reply) {
                if (response == null) {
                    return;
                }
                Observable.just(response)
                        .filter(new Predicate<RequestGetAllConfig.Response>() {
                            @Override
                            public boolean test(RequestGetAllConfig.Response response) throws Throwable {
                                return response != null && response.configList != null;
                            }
                        })
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<RequestGetAllConfig.Response>() {
                            @Override
                            public void accept(RequestGetAllConfig.Response response) throws Throwable {
                                DbConfigManager.insertOrUpdate(response.configList);
                                NXLog.d("LaunchActivity", "cache configList");
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Throwable {

                            }
                        });
            }

            @Override
            public void onFail(int code, String msg, Call<NXResp<RequestGetAllConfig.Response>> call, Response<NXResp<RequestGetAllConfig.Response>> response) {

            }

            @Override
            public void onError(Call<NXResp<RequestGetAllConfig.Response>> call, Throwable t) {

            }

            @Override
            public boolean needToastResult() {
                return false;
            }
        });
    }

    /**
     * Fetches the current ad and, on an io thread, compares it with the cached response using
     * equals. If none is cached or it differs, the image is downloaded into the launchImageFile
     * cache slot. The response is written only if the download returned a file, so a new response
     * is never cached unless its download succeeded.
     */
    private void requestData() {
        RequestIndexAd request = Utils.REQUEST().create(RequestIndexAd.class);
        request.get().enqueue(new NXCallback<RequestIndexAd.Response>() {
            @Override
            public void onSuccess(RequestIndexAd.Response response, Call<NXResp<RequestIndexAd.Response>> call, Response<NXResp<RequestIndexAd.Response>> reply) {
                if (response == null) {
                    return;
                }
                Observable.just(response)
                        .observeOn(Schedulers.io())
                        .subscribe(new Consumer<RequestIndexAd.Response>() {
                            @Override
                            public void accept(RequestIndexAd.Response aResponse) throws Throwable {
                                NXLog.d("LaunchActivity", "accept");
                                RequestIndexAd.Response localResponse = Utils.CACHE().readFromFile(CacheUtils.KEY.launchImageResponse, RequestIndexAd.Response.class);
                                NXLog.d("LaunchActivity", "accept1 " + localResponse);
                                // Example: the cache holds ad A and the server returns A again, so
                                // nothing is downloaded. If the server returns B, B's image is
                                // downloaded and then B is saved. If that download returns null,
                                // A's response stays cached.
                                if (localResponse == null || !localResponse.equals(aResponse)) {
                                    NXLog.d("LaunchActivity", "accept2");
                                    File imageFile = Utils.DOWNLOAD().downloadFile(aResponse.url, Utils.CACHE().getCacheFile(CacheUtils.KEY.launchImageFile));
                                    NXLog.d("LaunchActivity", "accept3 " + imageFile);
                                    if (imageFile != null) {
                                        Utils.CACHE().writeToFile(aResponse, CacheUtils.KEY.launchImageResponse);
                                    }
                                }
                            }
                        });
            }

            @Override
            public void onFail(int code, String msg, Call<NXResp<RequestIndexAd.Response>> call, Response<NXResp<RequestIndexAd.Response>> response) {

            }

            @Override
            public void onError(Call<NXResp<RequestIndexAd.Response>> call, Throwable t) {

            }

            @Override
            public boolean needToastResult() {
                return false;
            }
        });
    }
}
