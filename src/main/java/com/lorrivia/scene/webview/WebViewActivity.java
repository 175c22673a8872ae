/*
 * Hosts a WebViewFragment full screen, with a white status bar and dark icons, and hands it the
 * launching intent's extras unchanged as its arguments.
 */
package com.lorrivia.scene.webview;

import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.lorrivia.scene.BaseActivity;
import com.lorrivia.utils.Utils;

public class WebViewActivity extends BaseActivity {

    public String url;

    public boolean fromMainActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.STATUS_BAR().setBackgroundColor(this, Color.WHITE);
        Utils.STATUS_BAR().setIconDark(this, true);
        // After recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a duplicate.
        if (savedInstanceState == null) {
            WebViewFragment fragment = WebViewFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    fragment, WebViewFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
