/*
 * Phone-binding step of login. One button asks the server to send a captcha to an 11-character
 * number and, on success, runs a 60-second countdown on that button. The other sends phone and
 * captcha to the bind endpoint and, on success, sets the shared view model's fragment value to 2,
 * which the activity turns into saving the login and closing. Both inputs are checked first, and a
 * failed check shows a tip dialog that closes itself after two seconds.
 */
package com.lorrivia.scene.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.lorrivia.R;
import com.lorrivia.network.NXCallback;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.BaseFragment;
import com.lorrivia.scene.login.api.RequestUserBindUser;
import com.lorrivia.scene.login.api.RequestUserSend;
import com.lorrivia.scene.login.viewmodel.LoginViewModel;
import com.lorrivia.ui.widget.CommonHeadBar;
import com.lorrivia.ui.widget.NXToast;
import com.lorrivia.utils.NXLog;
import com.lorrivia.utils.Utils;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import retrofit2.Call;
import retrofit2.Response;

public class LoginPhoneFragment extends BaseFragment {

    public static LoginPhoneFragment newInstance() {
        return new LoginPhoneFragment();
    }
    
    public LoginPhoneFragment() {
        
    }
    
    private LoginViewModel mViewModel;
    /**
     * Kept as a field so the countdown, which reschedules itself, can update the button after
     * onCreateView has returned.
     */
    TextView tvGetCaptcha;
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so setting fragment here reaches the activity's observer.
        mViewModel = new ViewModelProvider(requireActivity()).get(LoginViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login_phone, container, false);
        CommonHeadBar headBar = new CommonHeadBar(root);
        headBar.setTitle(Utils.RESOURCE().getString(R.string.login_scene_phone_bind_phone));
        headBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        
        final EditText etPhone = root.findViewById(R.id.et_phone);
        final EditText etCaptcha = root.findViewById(R.id.et_captcha);
        tvGetCaptcha = root.findViewById(R.id.tv_get_captcha);
        final TextView tvBind = root.findViewById(R.id.bind);
        
        tvGetCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = etPhone.getText().toString();
                // The check re-reads the field and shows its own dialog, so the click handler only
                // has to return.
                if (isPhoneInvalid(etPhone)) {
                    return;
                }

                // The fail and error callbacks are empty, so the button stays enabled for another
                // try; the getActivity() check in onSuccess keeps a detached fragment from
                // starting a countdown.
                Utils.REQUEST().create(RequestUserSend.class).phone(phone).enqueue(new NXCallback<String>(LoginPhoneFragment.this) {
                    @Override
                    public void onSuccess(String data, Call<NXResp<String>> call, Response<NXResp<String>> response) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Starting at 60, the button first shows the label plus "(60s)" and
                        // becomes clickable again after 60 one-second steps.
                        LoginPhoneFragment.this.startCountDown(60);
                    }

                    @Override
                    public void onFail(int code, String message, Call<NXResp<String>> call, Response<NXResp<String>> response) {
                        
                    }

                    @Override
                    public void onError(Call<NXResp<String>> call, Throwable t) {
                        
                    }
                });
            }
        });
        
        tvBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String phone = etPhone.getText().toString();
                // Phone is checked before captcha, so a click shows at most one tip dialog.
                if (isPhoneInvalid(etPhone)) {
                    return;
                }
                
                final String captcha = etCaptcha.getText().toString();
                if (isCaptchaInvalid(etCaptcha)) {
                    return;
                }

                Utils.REQUEST().create(RequestUserBindUser.class).bind(phone, captcha)
                        .enqueue(new NXCallback<Object>(LoginPhoneFragment.this) {
                            @Override
                            public void onSuccess(Object data, Call<NXResp<Object>> call, Response<NXResp<Object>> response) {
                                NXToast.makeText("绑定成功", Toast.LENGTH_SHORT).show();
                                // Value 2 makes the activity store the login value set earlier by
                                // the WeChat fragment and finish.
                                mViewModel.fragment.setValue(2);
                            }

                            @Override
                            public void onFail(int code, String message, Call<NXResp<Object>> call, Response<NXResp<Object>> response) {
                                NXToast.makeText("绑定 onFail", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(Call<NXResp<Object>> call, Throwable t) {
                                NXToast.makeText("绑定 onError", Toast.LENGTH_SHORT).show();
                                NXLog.w("LoginPhoneFragment", "onError\n" + t.toString());
                            }
                        });
            }
        });
        
        return root;
    }
    
    /**
     * Returns true (invalid) when the fragment is detached or no field is given, with no dialog in
     * that case. Otherwise an empty entry or one whose length is not 11 shows a tip; a
     * 10-character entry fails, while any 11 characters pass, digits or not.
     */
    private boolean isPhoneInvalid(final EditText editText) {
        if (getActivity() == null || editText == null) {
            return true;
        }
        
        final String phone = editText.getText().toString();
        String message = null;
        if (TextUtils.isEmpty(phone)) {
            message = "请输入手机号";
        } else if (phone.length() != 11) {
            message = "请输入正确的手机号";
        }
        
        if (message == null) {
            return false;
        }
        
        final QMUITipDialog dialog = new QMUITipDialog.Builder(editText.getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(message)
                .create(true);
        dialog.show();
        // The dialog is cancelled 2000 ms later through a runnable posted on the field, so no
        // separate timer is needed.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        }, 2000);
        return true;
    }

    /**
     * Same pattern as isPhoneInvalid, but only emptiness is checked, so any non-empty captcha
     * passes.
     */
    private boolean isCaptchaInvalid(final EditText editText) {
        if (getActivity() == null || editText == null) {
            return true;
        }

        final String captcha = editText.getText().toString();
        String message = null;
        if (TextUtils.isEmpty(captcha)) {
            message = "请输入验证码";
        }

        if (message == null) {
            return false;
        }

        final QMUITipDialog dialog = new QMUITipDialog.Builder(editText.getContext())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO)
                .setTipWord(message)
                .create(true);
        dialog.show();
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.cancel();
            }
        }, 2000);
        return true;
    }

    /**
     * Recursive countdown: each call shows the remaining seconds and posts itself with second - 1
     * one second later. For example, 2 shows "(2s)", then "(1s)", and at 0 the label, colour and
     * enabled state are restored. It stops early, without re-enabling the button, if the fragment
     * is detached or the view was never created.
     */
    private void startCountDown(final long second) {
        if (getActivity() == null) {
            return;
        }
        
        if (tvGetCaptcha == null) {
            return;
        }
        // Zero or a negative value ends the countdown; this is the only branch that re-enables the
        // button.
        if (second <= 0) {
            tvGetCaptcha.setText(R.string.login_scene_phone_get_captcha);
            tvGetCaptcha.setTextColor(Utils.RESOURCE().getColor("#04B56B"));
            tvGetCaptcha.setEnabled(true);
            return;
        }
        
        tvGetCaptcha.setEnabled(false);
        tvGetCaptcha.setTextColor(Utils.RESOURCE().getColor("#858E99"));
        tvGetCaptcha.setText(Utils.RESOURCE().getString(R.string.login_scene_phone_get_captcha) + "(" + second + "s)");
        
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startCountDown(second - 1);
            }
        };
        // Posted on the button itself, so the next step runs on the main thread one second later.
        tvGetCaptcha.postDelayed(runnable, 1000);
    }
}
