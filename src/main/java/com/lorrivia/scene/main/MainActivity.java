package com.lorrivia.scene.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.scene.BaseActivity;
import com.lorrivia.scene.main.main.MainFragment;
import com.lorrivia.scene.main.mine.MineFragment;
import com.lorrivia.scene.main.viewmodel.MainTabViewModel;
import com.lorrivia.scene.webview.WebViewFragment;
import com.lorrivia.utils.Utils;

/**
 * Main screen with three tabs: home, course (a web page) and mine. The "tab" extra picks the tab
 * shown, and a "launchClickDataUrl" extra (the tapped splash ad) is opened through the router.
 */
public class MainActivity extends BaseActivity {
    private static final int TAB_COURSE = 1;
    /**
     * Fragment tags, in tab order: 0 home, 1 course, 2 mine.
     */
    private static final String[] TAB_TAGS = {"home", "course", "mine"};

    public int tab;

    private MainTabViewModel mViewModel;
    private Fragment[] mFragments = new Fragment[TAB_TAGS.length];
    private TextView[] mTabViews = new TextView[TAB_TAGS.length];
    /**
     * The course page starts loading only the first time its tab is shown.
     */
    private boolean mCourseLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Utils.STATUS_BAR().setTranslucent(this);
        Utils.STATUS_BAR().setIconDark(this, true);

        mViewModel = new ViewModelProvider(this).get(MainTabViewModel.class);

        // After a recreation the fragment manager has restored the tab fragments; only missing
        // ones are created. All three stay added, and a tab switch only shows and hides them.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            mFragments[i] = fragmentManager.findFragmentByTag(TAB_TAGS[i]);
            if (mFragments[i] == null) {
                mFragments[i] = createTabFragment(i);
                transaction.add(R.id.fragment_container, mFragments[i], TAB_TAGS[i]);
            }
            transaction.hide(mFragments[i]);
        }
        transaction.commit();

        mTabViews[0] = findViewById(R.id.tab_home);
        mTabViews[1] = findViewById(R.id.tab_course);
        mTabViews[2] = findViewById(R.id.tab_mine);
        for (int i = 0; i < mTabViews.length; i++) {
            final int position = i;
            mTabViews[i].setOnClickListener(v -> mViewModel.tabPosition.setValue(position));
        }

        mViewModel.tabPosition.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer position) {
                showTab(position);
            }
        });

        // A recreated screen keeps the tab in its ViewModel and has already opened the ad link.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // Only a given tab changes the selection; an index outside the three tabs is ignored.
        if (intent.hasExtra("tab")) {
            tab = intent.getIntExtra("tab", tab);
            if (tab >= 0 && tab < TAB_TAGS.length) {
                mViewModel.tabPosition.setValue(tab);
            }
        }

        String clickUrl = intent.getStringExtra("launchClickDataUrl");
        if (!TextUtils.isEmpty(clickUrl)) {
            Utils.ROUTER().build(clickUrl).navigation(this);
        }
    }

    private Fragment createTabFragment(int position) {
        if (position == TAB_COURSE) {
            // fromMainActivity keeps the fragment from loading in its onCreate; showTab starts
            // the load when the tab is first shown.
            Bundle args = new Bundle();
            args.putString("url", DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.APP_COURSE));
            args.putBoolean("fromMainActivity", true);
            return WebViewFragment.newInstance(args);
        } else if (position == 0) {
            return new MainFragment();
        } else {
            return new MineFragment();
        }
    }

    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mFragments.length; i++) {
            if (i == position) {
                transaction.show(mFragments[i]);
            } else {
                transaction.hide(mFragments[i]);
            }
            mTabViews[i].setSelected(i == position);
            mTabViews[i].setTextColor(Utils.RESOURCE().getColor(i == position ? "#04B56B" : "#858E99"));
        }
        transaction.commit();

        // The web page loads on the fragment's next (or current) resume, so it is fetched only
        // once the user opens the course tab.
        if (position == TAB_COURSE && !mCourseLoaded) {
            mCourseLoaded = true;
            ((WebViewFragment) mFragments[TAB_COURSE]).prepareToLoadUrl();
        }
    }
}
