/*
 * Shows the settings screen: a confirmed logout, the user's avatar and name, and one switch row
 * per server-side setting. Once a user is logged in, a lifecycle observer refetches the switch
 * list and profile on every resume. Toggling a switch saves it to the server and reverts the
 * switch if the save fails. The network setting is also mirrored into local preferences.
 */
package com.lorrivia.scene.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.network.NXCallback;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.BaseActivity;
import com.lorrivia.scene.login.api.RequestUserLogout;
import com.lorrivia.scene.main.mine.api.RequestGetInfo;
import com.lorrivia.scene.setting.api.RequestGetUserSet;
import com.lorrivia.scene.setting.api.RequestSaveSetting;
import com.lorrivia.ui.widget.CommonHeadBar;
import com.lorrivia.ui.widget.SwitchView;
import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.LoginUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		Utils.STATUS_BAR().setTranslucent(this);
		new CommonHeadBar(getWindow().getDecorView()).setTitle(Utils.RESOURCE().getString(R.string.setting));
		
		findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new QMUIDialog.MessageDialogBuilder(SettingActivity.this)
						.setTitle("确认要退出登录吗？")
						.addAction(0, "取消", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
							@Override
							public void onClick(QMUIDialog dialog, int index) {
								dialog.dismiss();
							}
						})
						.addAction(0, "退出登录", QMUIDialogAction.ACTION_PROP_POSITIVE,
								new QMUIDialogAction.ActionListener() {
									@Override
									public void onClick(QMUIDialog dialog, int index) {
										dialog.dismiss();
										// The loading indicator is not hidden here; logout()
										// navigates away to the main screen instead.
										showLoading();
										// Local logout runs on any server response and on network
										// failure alike, so the device is signed out even when the
										// server is unreachable.
										Utils.REQUEST().create(RequestUserLogout.class).send()
												.enqueue(new Callback<NXResp<Object>>() {
													@Override
													public void onResponse(Call<NXResp<Object>> call, Response<NXResp<Object>> response) {
														logout();
													}
													
													@Override
													public void onFailure(Call<NXResp<Object>> call, Throwable t) {
														logout();
													}
												});
									}
									
									private void logout() {
										Utils.USER().logout(SettingActivity.this);
										Utils.ROUTER().navigationToMain(SettingActivity.this);
									}
								})
						.create(R.style.LaunchPrivacyDialog).show();
			}
		});
		
		// Data loading is tied to the lifecycle only once a user exists; without one, login is
		// requested first.
		if (Utils.USER().isLogin()) {
			getLifecycle().addObserver(new RequestDataObserver());
		} else {
			Utils.LOGIN().login(new LoginUtils.ILoginCallback() {
				@Override
				public void onSuccess(String token) {
					// If the activity is already resumed when login returns, the lifecycle
					// registry moves the new observer up to that state at once, so ON_RESUME fires
					// and data loads without another resume.
					getLifecycle().addObserver(new RequestDataObserver());
				}
				
				@Override
				public void onFail() {
					// A failed login closes settings, since nothing on this screen can load
					// without a user.
					finish();
				}
			});
		}
	}
	
	private void setUserView(RequestGetInfo.Response data) {
		SimpleDraweeView sdvUserPortrait = findViewById(R.id.sdv_user_portrait);
		TextView tvUserName = findViewById(R.id.tv_user_name);
		
		// Only the portrait view is checked, so the layout must contain tv_user_name wherever it
		// contains the portrait.
		if (sdvUserPortrait == null) return;
		sdvUserPortrait.setImageURI(data.headimgurl);
		tvUserName.setText(data.nickName);
		
		// The click target is read from local config at click time, and each reload replaces this
		// listener rather than adding another.
		findViewById(R.id.layout_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.ROUTER().build(DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.APP_MODIFY)).navigation();
			}
		});
	}
	
	private void setSwitchView(List<RequestGetUserSet.Response.Item> data) {
		LinearLayout layoutSwitchs = findViewById(R.id.layout_switchs);
		if (layoutSwitchs == null) return;
		// Rows are cleared first because the list is refetched on every resume; without this, each
		// return to the screen would append a duplicate set.
		layoutSwitchs.removeAllViews();
		
		for (RequestGetUserSet.Response.Item item : data) {
			View view = LayoutInflater.from(this).inflate(R.layout.include_setting_item, layoutSwitchs, false);
			((TextView) view.findViewById(R.id.title)).setText(item.name);
			SwitchView switchView = view.findViewById(R.id.switch_view);
			// Only the exact string "1" counts as on; "0", null or any other value shows off.
			switchView.setChecked("1".equals(item.switchStatus));
			switchView.setOnCheckedChangeListener(new SwitchView.OnCheckedChangeListener() {
				@Override
				public boolean onSwitchStateChangeBeforeByTouch() {
					return false;
				}
				
				@Override
				public void onSwitchStateChange(boolean isOn) {
					// Each row's listener captures its own item and switch, so a toggle saves
					// exactly that row's key.
					requestUpdateSwitch(switchView, item.configKey, isOn);
				}
			});
			layoutSwitchs.addView(view);
		}
	}
	
	private void requestUserData() {
		Utils.REQUEST().create(RequestGetInfo.class).get().enqueue(new NXCallback<RequestGetInfo.Response>(this) {
			@Override
			public void onError(Call<NXResp<RequestGetInfo.Response>> call, Throwable t) {
			
			}
			
			@Override
			public void onFail(int code, String message, Call<NXResp<RequestGetInfo.Response>> call, Response<NXResp<RequestGetInfo.Response>> response) {
			
			}
			
			@Override
			public void onSuccess(RequestGetInfo.Response data, Call<NXResp<RequestGetInfo.Response>> call, Response<NXResp<RequestGetInfo.Response>> response) {
				if (data != null) {
					setUserView(data);
				}
			}
			
			// Overridden to false only for the profile request; the switch list and save requests
			// keep the callback's default.
			@Override
			public boolean needToastResult() {
				return false;
			}
		});
	}
	
	private void requestSwitchData() {
		Utils.REQUEST().create(RequestGetUserSet.class).get().enqueue(new NXCallback<RequestGetUserSet.Response>(this) {
			@Override
			public void onError(Call<NXResp<RequestGetUserSet.Response>> call, Throwable t) {
			
			}
			
			@Override
			public void onFail(int code, String message, Call<NXResp<RequestGetUserSet.Response>> call, Response<NXResp<RequestGetUserSet.Response>> response) {
			
			}
			
			@Override
			public void onSuccess(RequestGetUserSet.Response data, Call<NXResp<RequestGetUserSet.Response>> call, Response<NXResp<RequestGetUserSet.Response>> response) {
				if (data != null && data.setList != null) {
					setSwitchView(data.setList);
					for (RequestGetUserSet.Response.Item item : data.setList) {
						if (item!= null && DbConfigManager.ConfigKey.MINE_SET_NETWORK.equals(item.configKey)) {
							// The local network preference is overwritten from the server value on
							// every load, under the same key name used after a successful save.
							Utils.SP().setBoolean("MINE_SET_NETWORK", "1".equals(item.switchStatus));
						}
					}
				}
			}
		});
	}
	
	/**
	 * Saves one setting as "1" or "0". A network error or server-reported failure sets the switch
	 * back to !on, undoing the toggle, and success mirrors only the network key locally.
	 */
	private void requestUpdateSwitch(SwitchView switchView, String key, boolean on) {
		Utils.REQUEST().create(RequestSaveSetting.class).set(key, on ? "1" : "0")
				.enqueue(new NXCallback<Object>() {

					@Override
					public void onError(Call<NXResp<Object>> call, Throwable t) {
						switchView.setChecked(!on);
					}

					@Override
					public void onFail(int code, String message, Call<NXResp<Object>> call, Response<NXResp<Object>> response) {
						switchView.setChecked(!on);
					}

					@Override
					public void onSuccess(Object data, Call<NXResp<Object>> call, Response<NXResp<Object>> response) {
						if (DbConfigManager.ConfigKey.MINE_SET_NETWORK.equals(key)) {
							Utils.SP().setBoolean("MINE_SET_NETWORK", on);
						}
					}
				});
	}
	
	private class RequestDataObserver implements LifecycleObserver {
		@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
		public void requestData() {
			// The two requests are independent, so their responses may arrive and update the
			// screen in either order.
			requestSwitchData();
			requestUserData();
		}
	}
}
