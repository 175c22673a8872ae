/*
 * Controller for an inflated header view. It finds a status-bar spacer, an items row, a back
 * button and a title by id, and any of them may be absent, so each setter checks for null first.
 * On construction it sizes the spacer when the status bar is translucent, and makes back finish
 * the hosting Activity. setShowItems takes a bitmask of ITEM_ flags.
 */
package com.lorrivia.ui.widget;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorrivia.R;
import com.lorrivia.utils.Utils;

public class CommonHeadBar {

    /**
     * Each flag is a separate bit so they can be combined: ITEM_BACK | ITEM_TITLE is 3.
     */
    public static final int ITEM_BACK       = 0x1 << 0;
    public static final int ITEM_TITLE      = 0x1 << 1;

    private View mLayoutStatusBar;
    private View mLayoutItems;
    private View mViewBack;
    private TextView mViewTitle;

    public CommonHeadBar(View headbar) {
        mLayoutStatusBar = headbar.findViewById(R.id.common_head_bar_status_bar);
        mLayoutItems = headbar.findViewById(R.id.common_head_bar_items);
        mViewBack = headbar.findViewById(R.id.common_head_bar_back);
        mViewTitle = headbar.findViewById(R.id.common_head_bar_title);

        initStatusBar();

        // Default back action, replaceable through setBackClickListener; it finishes only when the
        // view's context is itself an Activity, so a wrapped context does nothing.
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getContext() instanceof  Activity) {
                    ((Activity) v.getContext()).finish();
                }
            }
        });
    }

    /**
     * With items 2 (ITEM_TITLE) the row and title show and back hides; with 0 the whole row is
     * hidden.
     */
    public void setShowItems(int items) {
        if (mLayoutItems != null) {
            mLayoutItems.setVisibility(items != 0 ? View.VISIBLE : View.GONE);
        }

        if (mViewBack != null) {
            mViewBack.setVisibility(containItem(items, ITEM_BACK) ? View.VISIBLE : View.GONE);
        }

        if (mViewTitle != null) {
            mViewTitle.setVisibility(containItem(items, ITEM_TITLE) ? View.VISIBLE : View.GONE);
        }
    }

    public void setBackClickListener(View.OnClickListener listener) {
        if (mViewBack != null) {
            mViewBack.setOnClickListener(listener);
        }
    }

    public void setTitle(String title) {
        if (mViewTitle != null) {
            mViewTitle.setText(title);
        }
    }

    public TextView getTitleView() {
        return mViewTitle;
    }

    private void initStatusBar() {
        if (mLayoutStatusBar == null) {
            return;
        }

        // When the context is not an Activity, the spacer keeps the visibility set by the layout.
        if (mLayoutStatusBar.getContext() instanceof Activity) {
            Activity activity = (Activity) mLayoutStatusBar.getContext();
            if (Utils.STATUS_BAR().isTranslucent(activity)) {
                mLayoutStatusBar.setVisibility(View.VISIBLE);
                // The height is written into the existing layout params, and requestLayout is
                // needed for the new height to take effect.
                mLayoutStatusBar.getLayoutParams().height = Utils.STATUS_BAR().getHeight();
                mLayoutStatusBar.requestLayout();
            } else {
                mLayoutStatusBar.setVisibility(View.GONE);
            }
        }
    }

    private boolean containItem(int items, int item) {
        // True only when every bit of item is present in items.
        return (items & item) == item;
    }
}
