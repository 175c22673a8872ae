/*
 * Holds the player screen's observable state shared between screen and model: video credentials,
 * the course stage list, and a duration that starts at 0 rather than null.
 */
package com.lorrivia.scene.player.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorrivia.scene.player.api.RequestQueCourseStage;
import com.lorrivia.scene.player.vo.VideoInfo;

public class PlayerViewModel extends ViewModel{
	public MutableLiveData<VideoInfo> videoInfo = new MutableLiveData<>();
	public MutableLiveData<RequestQueCourseStage.Response> stageInfo = new MutableLiveData<>();
	public MutableLiveData<Long> duration = new MutableLiveData<>(0L);
}
