/*
 * Accepts an incoming intent and forwards its data URI to the app router, so the link opens the
 * matching screen.
 */
package com.lorrivia.scene.outer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lorrivia.scene.BaseActivity;
import com.lorrivia.utils.Utils;

public class SchemaFilterActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hand the incoming URI to the router, then close this activity
        Intent intent = getIntent();
        // getData returns null when the intent carries no URI.
        Uri routeData = intent.getData();

        Utils.ROUTER()
                .build(routeData)
                .navigation();

        finish();
    }
}
