/*
 * Fetches a play credential and video ID through a separate request helper, parses the raw JSON
 * text by hand, and posts the result into the player view model's videoInfo.
 */
package com.lorrivia.scene.player.model;

import com.lorrivia.scene.player.viewmodel.PlayerViewModel;
import com.lorrivia.scene.player.vo.VideoInfo;
import com.lorrivia.test.request.ReqAliyunGetPlayAuth;
import com.lorrivia.utils.NXLog;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AliyunVideoModel {
	public void getVideoTest(PlayerViewModel playerViewModel) {
		ReqAliyunGetPlayAuth.request(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				if (response.body() != null) {
					try {
						JSONObject json = new JSONObject(response.body());
						JSONObject data = json.getJSONObject("data");
						JSONObject videoMeta = data.getJSONObject("videoMeta");
						VideoInfo videoInfo = new VideoInfo();
						String playAuth = data.getString("playAuth");
						String videoId = videoMeta.getString("videoId");
						videoInfo.playAuth = playAuth;
						videoInfo.vid = videoId;
						// postValue works from any thread; values posted before the main thread
						// runs collapse to the last one.
						playerViewModel.videoInfo.postValue(videoInfo);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onFailure(Call<String> call, Throwable t) {
				NXLog.d("mpw", "fail\n" + t);
			}
		});
	}
}
