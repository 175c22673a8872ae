/*
 * First login step: the agreement toggle in the shared view model must be selected before WeChat
 * authorization is requested. The returned code is exchanged with the server for a login result,
 * which is stored both in the view model's login value and, as its ppu, in a static field. The
 * fragment value is then set to 1 when the result asks for a phone binding and to 2 otherwise, and
 * the hosting activity acts on it. The policy text carries two clickable spans that open the
 * service and agreement pages from stored config urls.
 */
package com.lorrivia.scene.login;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.network.NXCallback;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.BaseFragment;
import com.lorrivia.scene.login.api.RequestUserLogin;
import com.lorrivia.scene.login.viewmodel.LoginViewModel;
import com.lorrivia.ui.widget.CommonHeadBar;
import com.lorrivia.ui.widget.NXToast;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.lorrivia.wxapi.WXApi;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import retrofit2.Call;
import retrofit2.Response;

public class LoginWechatFragment extends BaseFragment {

    public static LoginWechatFragment newInstance() {
        return new LoginWechatFragment();
    }
    
    private LoginViewModel mViewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity-scoped, so the toggle state, the login result and the fragment step are shared
        // with the activity and the phone fragment.
        mViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_wechat, container, false);
        CommonHeadBar headBar = new CommonHeadBar(root);
        headBar.setTitle(Utils.RESOURCE().getString(R.string.login));

        ImageView imageView = root.findViewById(R.id.toggle);

        imageView.setOnClickListener(new View.OnClickListener() {
            boolean selected = true;
            @Override
            public void onClick(View view) {
                // The view model, not the image, holds the state: the new value is the negation of
                // what it held, and the icon is switched to match before the value is stored.
                selected = !mViewModel.selected.getValue();
                if (selected) {
                    imageView.setImageResource(R.drawable.ic_selected);
                } else {
                    imageView.setImageResource(R.drawable.ic_unselected);
                }
                mViewModel.selected.setValue(selected);
            }
        });

        View llWechatLogin = root.findViewById(R.id.login);
        llWechatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the toggle is not selected, a tip naming both documents is shown and
                // dismissed after 2000 ms instead of starting login.
                if (mViewModel.selected.getValue()) {
                    requestWechatCodeAsync();
                } else {
                    String service = Utils.RESOURCE().getString(R.string.about_service);
                    String policy = Utils.RESOURCE().getString(R.string.about_privacy);
                    String message = "请先阅读并同意" + service + "和" + policy;
                    final QMUITipDialog dialog = new QMUITipDialog.Builder(getActivity())
                            .setTipWord(message)
                            .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                            .create(true);
                    dialog.show();
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                        }
                    }, 2000);
                }
            }
        });

        TextView tvPolicy = root.findViewById(R.id.tv_policy);
        final String service = Utils.RESOURCE().getString(R.string.about_service);
        final String policy = Utils.RESOURCE().getString(R.string.about_privacy);
        // Span ranges come from indexOf on the assembled text, so each span covers the first
        // occurrence of its title, even if that occurrence falls in the leading prefix.
        String softText =  Utils.RESOURCE().getString(R.string.login_scene_wechat_login_policy) + "《" + service + "》及《" + policy + "》";
        SpannableString ss = new SpannableString(softText);
        ss.setSpan(new ClickSpan() {
            @Override
            public void onClick(View widget) {
                // Looks up the url stored under APP_SERVICE and hands it to the router.
                Utils.ROUTER().build(DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.APP_SERVICE)).navigation();
            }
        }, softText.indexOf(service), softText.indexOf(service) + service.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickSpan() {

            @Override
            public void onClick(View widget) {
                Utils.ROUTER().build(DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.APP_AGREEMENT)).navigation();
            }
        }, softText.indexOf(policy), softText.indexOf(policy) + policy.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without a LinkMovementMethod the ClickableSpans would not receive taps.
        tvPolicy.setMovementMethod(new LinkMovementMethod());
        tvPolicy.setText(ss);
        
        return root;
    }
    
    /**
     * Shows loading and starts WeChat authorization with a state of "login-" plus the current time
     * in ms. Loading stays up through the server exchange on success; on failure it is hidden here
     * and the error code is toasted.
     */
    private void requestWechatCodeAsync() {
        showLoading();
        
        WXApi.getInstance().login("login-" + System.currentTimeMillis(), new WXApi.LoginCallback() {
            @Override
            public void onSuccess(SendAuth.Resp resp, String code) {
                NXLog.d("wxcode", "onSuccess code=" +  code);
                // The code goes straight to the server exchange, which hides the loading in every
                // one of its outcomes.
                requestPpuAsync(code);
            }

            @Override
            public void onFail(SendAuth.Resp resp, int errCode) {
                hideLoading();
                NXToast.makeText("onFail errCode=" +  errCode, Toast.LENGTH_LONG).show();
            }
        });
    }
    
    private void requestPpuAsync(String code) {
        Utils.REQUEST()
                .create(RequestUserLogin.class)
                .authCode(code)
                .enqueue(new NXCallback<RequestUserLogin.Response>() {
                    @Override
                    public void onSuccess(RequestUserLogin.Response data, Call<NXResp<RequestUserLogin.Response>> call, Response<NXResp<RequestUserLogin.Response>> response) {
                        hideLoading();

                        // With null data the loading is hidden but nothing else happens, so the
                        // user stays on this screen.
                        if (data != null) {
                            // Both the ppu and the login value are set before fragment changes, so
                            // the activity's handler for 2 finds the login value ready.
                            LoginViewModel.ppuInMemory = data.ppu;
                            mViewModel.login.setValue(data);

                            if (data.bindPhone) {
                                // 跳转到绑定手机页面
                                mViewModel.fragment.setValue(1);
                            } else {
                                // 自动登录
                                mViewModel.fragment.setValue(2);
                            }
                        }
                    }

                    @Override
                    public void onFail(int code, String message, Call<NXResp<RequestUserLogin.Response>> call, Response<NXResp<RequestUserLogin.Response>> response) {
                        hideLoading();
                    }

                    @Override
                    public void onError(Call<NXResp<RequestUserLogin.Response>> call, Throwable t) {
                        hideLoading();
                    }
                });
    }

    /**
     * Shared look for both policy links: coloured text with the underline turned off. Its onClick
     * is empty, so each span overrides it.
     */
    private static class ClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Utils.RESOURCE().getColor("#04B56B"));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {

        }
    }
}
