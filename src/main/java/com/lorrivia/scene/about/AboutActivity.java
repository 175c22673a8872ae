/*
 * About screen: it shows the app version from Utils.APP() and has three rows. Two of the rows open
 * URLs looked up in DbConfigManager through the router, and the third starts a Bugly upgrade
 * check.
 */
package com.lorrivia.scene.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.scene.BaseActivity;
import com.lorrivia.ui.widget.CommonHeadBar;
import com.lorrivia.utils.Utils;
import com.tencent.bugly.beta.Beta;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Utils.STATUS_BAR().setTranslucent(this);
        Utils.STATUS_BAR().setIconDark(this, true);

        View rootView = getWindow().getDecorView();
        CommonHeadBar commonHeadBar = new CommonHeadBar(rootView);
        commonHeadBar.setTitle(Utils.RESOURCE().getString(R.string.about_title));

        TextView version = findViewById(R.id.version);
        version.setText(Utils.APP().getVersionName());

        findViewById(R.id.about_service).setOnClickListener(v -> {
            // The URL is looked up again on each tap, not once in onCreate, so a config value
            // stored after this screen opened is the one used.
            String url = DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.APP_SERVICE);
            Utils.ROUTER().build(url).navigation();
        });

        findViewById(R.id.about_privacy).setOnClickListener(v -> {
            String url = DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.APP_AGREEMENT);
            Utils.ROUTER().build(url).navigation();
        });

        findViewById(R.id.about_upgrade).setOnClickListener(v -> {
            // Bugly's checkUpgrade is called with isManual true and isSilence false, which is the
            // user-started, non-silent form of the check.
            Beta.checkUpgrade(true, false);
        });
    }
}
