/*
 * Issues the player screen's three server requests through the shared Retrofit builder and writes
 * results into the PlayerViewModel given at construction. Video credentials and the course stage
 * list land in its LiveData fields, while the play record request only sends data. Each call is
 * asynchronous, so results arrive in whatever order the responses do. A null payload leaves the
 * previous value in place.
 */
package com.lorrivia.scene.player.model;

import com.lorrivia.network.NXCallback;
import com.lorrivia.network.NXResp;
import com.lorrivia.scene.player.api.RequestAddRecord;
import com.lorrivia.scene.player.api.RequestQueCourseStage;
import com.lorrivia.scene.player.api.RequestVideoGetAuth;
import com.lorrivia.scene.player.viewmodel.PlayerViewModel;
import com.lorrivia.scene.player.vo.VideoInfo;
import com.lorrivia.utils.Utils;

import retrofit2.Call;
import retrofit2.Response;

public class VideoModel {
	private PlayerViewModel mViewModel;
	
	public VideoModel(PlayerViewModel viewModel) {
		mViewModel = viewModel;
	}
	
	public void requestVideo(String resourceId) {
		Utils.REQUEST().create(RequestVideoGetAuth.class).get(resourceId).enqueue(new NXCallback<RequestVideoGetAuth.Response>() {
			@Override
			public void onError(Call<NXResp<RequestVideoGetAuth.Response>> call, Throwable t) {
			
			}
			
			@Override
			public void onFail(int code, String message, Call<NXResp<RequestVideoGetAuth.Response>> call, Response<NXResp<RequestVideoGetAuth.Response>> response) {
			
			}
			
			@Override
			public void onSuccess(RequestVideoGetAuth.Response data, Call<NXResp<RequestVideoGetAuth.Response>> call, Response<NXResp<RequestVideoGetAuth.Response>> response) {
				// Only vid and auth are copied; region and watchSchedule from the response do not
				// reach VideoInfo.
				if (data != null) {
					VideoInfo videoInfo = new VideoInfo();
					videoInfo.vid = data.vid;
					videoInfo.playAuth = data.auth;
					// setValue must run on the main thread, so this depends on the callback being
					// delivered there.
					mViewModel.videoInfo.setValue(videoInfo);
				}
			}
		});
	}
	
	public void requestStage(String courseId) {
		Utils.REQUEST().create(RequestQueCourseStage.class).get(courseId).enqueue(new NXCallback<RequestQueCourseStage.Response>() {
			@Override
			public void onError(Call<NXResp<RequestQueCourseStage.Response>> call, Throwable t) {
			
			}
			
			@Override
			public void onFail(int code, String message, Call<NXResp<RequestQueCourseStage.Response>> call, Response<NXResp<RequestQueCourseStage.Response>> response) {
			
			}
			
			@Override
			public void onSuccess(RequestQueCourseStage.Response data, Call<NXResp<RequestQueCourseStage.Response>> call, Response<NXResp<RequestQueCourseStage.Response>> response) {
				if (data != null) {
					// The whole response is stored, so observers walk stages and units themselves;
					// a null list inside it still gets stored.
					mViewModel.stageInfo.setValue(data);
				}
			}
		});
	}
	
	/**
	 * Nothing is written back to the view model however this request ends.
	 */
	public void addPlayRecord(String courseId,
							  String unitId,
							  String resourceId,
							  String watchTime,
							  String watchSchedule) {
		Utils.REQUEST().create(RequestAddRecord.class)
				.set(courseId, unitId, resourceId, watchTime, watchSchedule)
				.enqueue(new NXCallback<Object>() {
					@Override
					public void onError(Call<NXResp<Object>> call, Throwable t) {
					
					}
					
					@Override
					public void onFail(int code, String message, Call<NXResp<Object>> call, Response<NXResp<Object>> response) {
					
					}
					
					@Override
					public void onSuccess(Object data, Call<NXResp<Object>> call, Response<NXResp<Object>> response) {
					
					}
				});
	}
}
