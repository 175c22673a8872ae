/*
 * Supplies one fixed header row holding a CommonHeadBar that shows only its title, taken from a
 * string resource. All setup happens once in onCreateViewHolder, so binding has nothing to do and
 * the row never depends on loaded data.
 */
package com.lorrivia.scene.main.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.lorrivia.R;
import com.lorrivia.ui.widget.CommonHeadBar;
import com.lorrivia.utils.Utils;

public class TitleAdapter extends DelegateAdapter.Adapter<TitleAdapter.ViewHolder> {
    private LayoutHelper layoutHelper;

    public TitleAdapter(LayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return this.layoutHelper;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.include_common_head_bar, parent, false));
        // Title and visible items are set when the view is created, not on bind, since they never
        // change.
        holder.headBar.setTitle(Utils.RESOURCE().getString(R.string.tab_main_title));
        holder.headBar.setShowItems(CommonHeadBar.ITEM_TITLE);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {}

    @Override
    public int getItemCount() {
        // Always exactly one row, whether or not data has loaded.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public CommonHeadBar headBar;

        public ViewHolder(View itemView) {
            super(itemView);
            this.headBar = new CommonHeadBar(itemView);
        }
    }
}
