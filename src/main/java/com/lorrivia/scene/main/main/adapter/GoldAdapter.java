/*
 * Builds the gold-course section of a vlayout DelegateAdapter page as two rows, a title bar and a
 * horizontal strip of course images, both fed from goldCourses in MainViewModel.data. Because
 * position is also the view type, position 0 yields the title bar and position 1 a RecyclerView
 * backed by the inner ImageAdapter. Every read goes through getData, which yields null until the
 * response, goldCourses and its list exist, and then the section has no rows. Rebinding the strip
 * row only forces the nested adapter to re-read the list and redraw each image.
 */
package com.lorrivia.scene.main.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.scene.main.main.api.RequestCourseIndex;
import com.lorrivia.scene.main.main.view.TitleBar;
import com.lorrivia.scene.main.main.viewmodel.MainViewModel;
import com.lorrivia.utils.Utils;

public class GoldAdapter extends DelegateAdapter.Adapter<GoldAdapter.ViewHolder> {
    private LayoutHelper layoutHelper;
    private MainViewModel mainViewModel;

    public GoldAdapter(MainViewModel mainViewModel, LayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
        this.mainViewModel = mainViewModel;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return this.layoutHelper;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        // Type 0 creates the title bar; the only other type, 1, creates the image strip.
        if (viewType == 0) {
            View titleBar = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_tab_main_title_bar, parent, false);
            holder = new ViewHolder(titleBar);
        } else {
            // 横向课程缩略图列表
            RecyclerView recyclerView = new RecyclerView(parent.getContext());
            // Strip height is a fixed 115 dp in pixels, full parent width.
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.MATH().dp2px(115)));
            recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The inner ImageAdapter shares the outer getData, so it needs no list of its own.
            recyclerView.setAdapter(new ImageAdapter());
            holder = new ViewHolder(recyclerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RequestCourseIndex.Response.CourseGold item = this.getData();
        // Without complete data nothing is bound, leaving the title and strip as created.
        if (item == null) return;
        if (position == 0) {
            holder.titleBar.bindView(item.leftTitle, item.rightTitle, item.dataUrl);
        } else {
            // No data is passed down; the nested adapter rebinds every image from getData by
            // position.
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Two rows when data exists, none otherwise.
        return this.getData() != null ? 2 : 0;
    }

    /**
     * Requires goldCourses.list to be non-null before returning goldCourses, letting callers size
     * and index the list directly.
     */
    public RequestCourseIndex.Response.CourseGold getData() {
        RequestCourseIndex.Response response = this.mainViewModel.data.getValue();
        if (response == null) return null;
        if (response.goldCourses == null) return null;
        if (response.goldCourses.list == null) return null;
        return response.goldCourses;
    }

    @Override
    public int getItemViewType(int position) {
        // View type equals position: 0 for the title, 1 for the strip.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TitleBar titleBar;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            // A RecyclerView item view fills recyclerView; any other view is wrapped in TitleBar,
            // leaving the unused field null.
            if (itemView instanceof RecyclerView) {
                this.recyclerView = (RecyclerView) itemView;
            } else {
                this.titleBar = new TitleBar(itemView);
            }
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private SimpleDraweeView sdv;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = itemView;
            this.sdv = itemView.findViewById(R.id.sdv);
        }
    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_gold, parent, false);
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            if (getData() == null) return;
            // A null item leaves the image and click listener from any earlier bind in place; only
            // the margin below is always set.
            RequestCourseIndex.Response.CourseGold.Item item = Utils.ARRAY().get(getData().list, position);
            if (item != null) {
                holder.sdv.setImageURI(item.courseAppletsImg);
                // The listener sits on the image view itself, and navigation happens only when the
                // item has a course URL.
                holder.sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (item.appCourseUrl != null) Utils.ROUTER().build(item.appCourseUrl).navigation();
                    }
                });
            }
            // The last image gets a 15 dp end margin and all others 0, reset each bind since
            // holders are reused; for 3 items only position 2 gets 15 dp.
            if (position == getData().list.size() - 1) {
                ((ViewGroup.MarginLayoutParams)holder.layout.getLayoutParams()).setMarginEnd(Utils.MATH().dp2px(15));
            } else {
                ((ViewGroup.MarginLayoutParams)holder.layout.getLayoutParams()).setMarginEnd(Utils.MATH().dp2px(0));
            }
        }

        @Override
        public int getItemCount() {
            RequestCourseIndex.Response.CourseGold item = getData();
            // Returns 0 without data, so the strip shows no images.
            return (item != null && item.list != null) ? item.list.size() : 0;
        }
    }
}
