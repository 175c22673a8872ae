package com.lorrivia.scene.player;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrivia.R;
import com.lorrivia.scene.BaseActivity;
import com.lorrivia.scene.player.api.RequestQueCourseStage;
import com.lorrivia.scene.player.viewmodel.PlayerViewModel;
import com.lorrivia.utils.Utils;

/**
 * Video course screen: the player fragment on top and the course's stages below. Tapping a unit
 * opens this screen again for that unit.
 */
public class AlivcPlayerActivity extends BaseActivity {

    public String courseId;
    public String unitId;
    public String resourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alivc_player);

        // The fragment requests the play auth and the stages itself; after a recreation the
        // fragment manager has already restored it.
        NaixueAliyunPlayerFragment fragment;
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("courseId", courseId);
            args.putString("unitId", unitId);
            args.putString("resourceId", resourceId);
            fragment = NaixueAliyunPlayerFragment.newInstance(args);
            // Committed now, so the fragment is attached and its ViewModel can be reached below.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.player_container, fragment, NaixueAliyunPlayerFragment.class.getSimpleName())
                    .commitNow();
        } else {
            fragment = (NaixueAliyunPlayerFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.player_container);
        }

        StageAdapter adapter = new StageAdapter();
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setStageUnitClickListener(unit -> {
            Utils.ROUTER().build("/video/play")
                    .withString("courseId", courseId)
                    .withString("unitId", unit.unitId)
                    .withString("resourceId", unit.resourcesId)
                    .navigation(this);
        });

        // Scoped to the fragment, so this is the same PlayerViewModel the fragment fills.
        PlayerViewModel playerViewModel = new ViewModelProvider(fragment).get(PlayerViewModel.class);
        playerViewModel.stageInfo.observe(this, new Observer<RequestQueCourseStage.Response>() {
            @Override
            public void onChanged(RequestQueCourseStage.Response response) {
                // setData opens the current unit's group and returns that unit's row.
                int position = adapter.setData(response.list, unitId);
                adapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(position);
            }
        });
    }
}
