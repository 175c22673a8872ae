/*
 * Closes itself right after the base onCreate runs, so it never shows content.
 */
package com.lorrivia.scene;

import android.os.Bundle;

public class RouterExceptionActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
