/*
 * Click listener that drops rapid repeat taps: the final onClick forwards to onClicked only when
 * more than 200 ms of elapsedRealtime have passed since the last accepted click.
 */
package com.lorrivia.ui;

import android.os.SystemClock;
import android.view.View;

public abstract class OnClickListener implements View.OnClickListener {

    private static final int TIMESTAMP_GAP = 200;
    private long lastClickTimestamp = 0;

    @Override
    public final void onClick(View v) {
        long timestamp = SystemClock.elapsedRealtime();

        // Rejected taps do not reset the timer: accepted at 1000, a tap at 1150 is dropped and one
        // at 1250 goes through, since 250 > 200.
        if (timestamp - lastClickTimestamp > TIMESTAMP_GAP) {
            lastClickTimestamp = timestamp;
            onClicked(v);
        }
    }

    public void onClicked(View v) {}
}
