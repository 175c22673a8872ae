/*
 * Player fragment that, on creation, asks VideoModel to load a video by resourceId and the course
 * stages by courseId. VideoModel is built around a PlayerViewModel scoped to this fragment. The
 * fragment measures how long it stays resumed and writes that span into the duration LiveData at
 * each pause. The duration observer turns a positive value into a play record for the course, unit
 * and resource.
 */
package com.lorrivia.scene.player;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.lorrivia.R;
import com.lorrivia.scene.BaseFragment;
import com.lorrivia.scene.player.model.VideoModel;
import com.lorrivia.scene.player.tools.PlayerView;
import com.lorrivia.scene.player.viewmodel.PlayerViewModel;
import com.lorrivia.scene.player.vo.VideoInfo;

public class NaixueAliyunPlayerFragment extends BaseFragment {
    /**
     * The bundle should carry the courseId, unitId and resourceId strings that the Autowired
     * injector reads from the arguments.
     */
    public static NaixueAliyunPlayerFragment newInstance(Bundle bundle) {
        NaixueAliyunPlayerFragment fragment = new NaixueAliyunPlayerFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private SurfaceView mSurfaceView;
    private PlayerViewModel mPlayerViewModel;
    private VideoModel mVideoModel;
    private PlayerView mPlayerView;
    /**
     * Elapsed-realtime timestamp of the last onResume. This clock is monotonic, so wall-clock
     * changes do not skew the measured span.
     */
    private long mResumeTime;

    @Autowired
    public String courseId;
    @Autowired
    public String unitId;
    @Autowired
    public String resourceId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // courseId, unitId and resourceId are read right here, so they must be filled before this
        // point.
        mPlayerViewModel = new ViewModelProvider(this).get(PlayerViewModel.class);
        mVideoModel = new VideoModel(mPlayerViewModel);
        mVideoModel.requestVideo(resourceId);

        mVideoModel.requestStage(courseId);

        mPlayerViewModel.duration.observe(this, new Observer<Long>() {
            @Override
            public void onChanged(Long duration) {
                //学习时长
                if (duration > 0) {
                    // The duration goes out as its decimal string, and spans of zero are skipped.
                    mVideoModel.addPlayRecord(courseId, unitId, resourceId, duration + "", "");
                }
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_naixue_aliyun_player, container, false);
        mSurfaceView = view.findViewById(R.id.surface_view);

        mPlayerViewModel.videoInfo.observe(getViewLifecycleOwner(), new Observer<VideoInfo>() {
            @Override
            public void onChanged(VideoInfo videoInfo) {

            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        mResumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Milliseconds spent resumed, recorded once per resume/pause cycle rather than as a
        // running total. Resumed at 10000 and paused at 70000 gives 60000, sent as "60000".
        mPlayerViewModel.duration.setValue(SystemClock.elapsedRealtime() - mResumeTime);
    }
}
