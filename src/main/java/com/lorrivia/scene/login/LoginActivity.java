/*
 * Hosts the login flow: the WeChat fragment is shown first, and the shared LoginViewModel's
 * fragment value then drives what follows. Value 1 stacks the phone-binding fragment; value 2
 * saves the login result, refreshes web cookies, fetches user settings and finishes. Destroying
 * the activity clears the static ppu and tells the login utility the flow ended.
 */
package com.lorrivia.scene.login;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.network.NXCallback;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.BaseActivity;
import com.lorrivia.scene.login.viewmodel.LoginViewModel;
import com.lorrivia.scene.setting.api.RequestGetUserSet;
import com.lorrivia.scene.webview.WebViewFragment;
import com.lorrivia.utils.Utils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    private LoginViewModel mViewModel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Utils.STATUS_BAR().setTranslucent(this);

        mViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // Values other than 1 and 2 are ignored. Value 1 adds the phone fragment on the back
        // stack, so back returns to the WeChat fragment underneath.
        mViewModel.fragment.observe(this, fg -> {
            if (1 == fg) {
                LoginPhoneFragment fragment = LoginPhoneFragment.newInstance();
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                        .addToBackStack(LoginPhoneFragment.class.getSimpleName())
                        .commit();
            } else if (2 == fg) {
                savePpuAndExit();
            }
        });

        // Skipped after recreation because the fragment manager restores the existing fragments;
        // replacing here would drop a restored phone fragment.
        if (null == savedInstanceState) {
            LoginWechatFragment fragment = LoginWechatFragment.newInstance();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName())
                    .commit();
        }
    }

    /**
     * Runs once the view model reports value 2; loading stays visible until finish() or the error
     * callback runs.
     */
    private void savePpuAndExit() {
        showLoading();

        // The login value is read once, here. If it is null, fromCallable ends the chain with an
        // error and the error callback hides the loading.
        Observable.fromCallable(mViewModel.login::getValue)
                .observeOn(Schedulers.io())
                .filter(value -> value != null)
                .map(value -> {
                    // Executed on the io scheduler, keeping the login handling off the main
                    // thread; the value passes through unchanged.
                    Utils.USER().onLoginSuccess(value);
                    return value;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                        // Back on the main thread. The settings request is only enqueued, so
                        // finish() runs without waiting for its reply.
                        WebViewFragment.updateCookie(LoginActivity.this);
                        requestSwitchStatus();
                        finish();
                    }, throwable -> {
                        hideLoading();
                    });
    }
    
    /**
     * Mirrors the MINE_SET_NETWORK setting into shared preferences: true when its switchStatus is
     * "1", false for any other value. The fail and error callbacks are empty, so the stored value
     * is left as it was.
     */
    private void requestSwitchStatus() {
        Utils.REQUEST().create(RequestGetUserSet.class).get().enqueue(new NXCallback<RequestGetUserSet.Response>() {
            @Override
            public void onSuccess(RequestGetUserSet.Response data, Call<NXResp<RequestGetUserSet.Response>> call, Response<NXResp<RequestGetUserSet.Response>> response) {
                if (data != null && data.setList != null) {
                    for (int i = 0 ;i < data.setList.size(); i++) {
                        RequestGetUserSet.Response.Item item = data.setList.get(i);
                        // Null items are skipped; if several items carry the key, the last one
                        // wins.
                        if (item != null && DbConfigManager.ConfigKey.MINE_SET_NETWORK.equals(item.configKey)) {
                            Utils.SP().setBoolean("MINE_SET_NETWORK", "1".equals(item.switchStatus));
                        }
                    }
                }
            }

            @Override
            public void onFail(int code, String message, Call<NXResp<RequestGetUserSet.Response>> call, Response<NXResp<RequestGetUserSet.Response>> response) {
            }

            @Override
            public void onError(Call<NXResp<RequestGetUserSet.Response>> call, Throwable t) {
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginViewModel.ppuInMemory = null;
        Utils.LOGIN().onLoginFinish();
    }
}
