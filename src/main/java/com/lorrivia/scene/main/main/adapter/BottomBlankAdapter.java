/*
 * Adds a fixed 25dp empty strip as the last section of the home list so the final content is not
 * flush against the bottom edge; it has one row, no data and nothing to bind.
 */
package com.lorrivia.scene.main.main.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.lorrivia.utils.Utils;

public class BottomBlankAdapter extends DelegateAdapter.Adapter<BottomBlankAdapter.ViewHolder> {

    private LayoutHelper layoutHelper;

    public BottomBlankAdapter(LayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = new View(parent.getContext());
        // Width matches the list; height is 25dp converted to pixels.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.MATH().dp2px(25)));
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Always one row, whether or not data has loaded.
        return 1;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
