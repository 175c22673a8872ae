/*
 * Binds a section header: the constructor looks up the title and more text views once, then
 * bindView fills them and routes a tap on the more text to jumpUrl.
 */
package com.lorrivia.scene.main.main.view;

import android.view.View;
import android.widget.TextView;

import com.lorrivia.R;
import com.lorrivia.utils.Utils;

public class TitleBar {
    private TextView tvTitle;
    private TextView tvMore;

    public TitleBar(View rootView) {
        tvTitle = rootView.findViewById(R.id.title);
        tvMore = rootView.findViewById(R.id.more);
    }

    public void bindView(String title, String more, final String jumpUrl) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
        // A view missing from the layout comes back null and is skipped. Each call replaces the
        // click listener, so the latest jumpUrl wins.
        if (tvMore != null) {
            tvMore.setText(more);
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.ROUTER().build(jumpUrl).navigation();
                }
            });
        }
    }
}
