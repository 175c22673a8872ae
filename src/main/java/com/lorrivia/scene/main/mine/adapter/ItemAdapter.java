/*
 * Shows the config list from MineViewModel as one row per entry. It reads the current items value
 * on every count and bind rather than keeping its own copy. Each ViewHolder remembers the item it
 * last received and routes a tap to that item's dataUrl.
 */
package com.lorrivia.scene.main.mine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.scene.main.mine.api.RequestMineList;
import com.lorrivia.scene.main.mine.viewmodel.MineViewModel;
import com.lorrivia.ui.OnClickListener;
import com.lorrivia.utils.Utils;

import java.util.List;

/**
 * 我的-item列表
 */
public class ItemAdapter extends DelegateAdapter.Adapter<ItemAdapter.ViewHolder> {
    private LayoutHelper layoutHelper;
    private MineViewModel mineViewModel;


    public ItemAdapter(MineViewModel viewModel, LayoutHelper helper) {
        layoutHelper = helper;
        mineViewModel = viewModel;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mine_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Binding happens only for positions below getItemCount. That count is zero unless items
        // holds a response with a non-null configList, so getValue() is non-null here.
        List<RequestMineList.Response.Item> list = mineViewModel.items.getValue().configList;
        holder.setData(list == null ? null : list.get(position));
        // The divider is hidden on the last row and shown on the rest, and both branches are
        // needed because holders are reused. With 3 entries, positions 0 and 1 show it and
        // position 2 hides it.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        RequestMineList.Response data = mineViewModel.items.getValue();
        if (data == null || data.configList == null) {
            return 0;
        }
        return data.configList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public SimpleDraweeView sdvIcon;
        public View divider;
        public RequestMineList.Response.Item data;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            sdvIcon = itemView.findViewById(R.id.sdv_icon);
            divider = itemView.findViewById(R.id.divider);
            // Set once per holder. The listener reads data at tap time, so after rebinding it
            // follows the newest item, and entries without a dataUrl do nothing.
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClicked(View view) {
                    if (data != null && data.dataUrl != null) {
                        Utils.ROUTER().build(data.dataUrl).navigation();
                    }
                }
            });
        }

        public void setData(RequestMineList.Response.Item item) {
            data = item;
            // A null item leaves the previous title and icon on a reused row.
            if (data != null) {
                tvTitle.setText(item.name);
                sdvIcon.setImageURI(item.iconUrl);
            }
        }
    }
}
