/*
 * Builds one section of a vlayout DelegateAdapter page: a title bar row and a horizontally
 * scrolling row of free-course thumbnails. Both rows read the free-course block of the response
 * held in MainViewModel.data through getData, which is called again on every bind and count.
 * Position doubles as view type, so position 0 creates a title bar and position 1 creates a
 * RecyclerView driven by the inner ImageAdapter. Binding row 1 passes no data; it only makes
 * ImageAdapter re-read getData and rebind each thumbnail by index.
 */
package com.lorrivia.scene.main.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class FreeAdapter extends DelegateAdapter.Adapter<FreeAdapter.ViewHolder> {
    private LayoutHelper layoutHelper;
    private MainViewModel mainViewModel;

    public FreeAdapter(MainViewModel mainViewModel, LayoutHelper layoutHelper) {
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
        // View type 0 is the title bar; any other value builds the thumbnail strip, and only 1 can
        // occur because getItemCount is at most 2.
        if (viewType == 0) {
            View titleBar = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_tab_main_title_bar, parent, false);
            holder = new ViewHolder(titleBar);
        } else {
            // 横向课程缩略图列表
            RecyclerView recyclerView = new RecyclerView(parent.getContext());
            // The strip's height is fixed at 142 dp, converted to pixels, while its width follows
            // the parent.
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.MATH().dp2px(142)));
            recyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Each strip gets its own ImageAdapter; as an inner class it reads the same outer
            // getData, so no list is handed over here.
            recyclerView.setAdapter(new ImageAdapter());
            holder = new ViewHolder(recyclerView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RequestCourseIndex.Response.CourseFree item = this.getData();
        // getData is null until the response, freeCourses and its list all exist, and then neither
        // row is bound.
        if (item == null) return;
        if (position == 0) {
            holder.titleBar.bindView(item.leftTitle, item.rightTitle, item.dataUrl);
        } else {
            // The nested adapter holds no copy of the data, so a full refresh is what makes it
            // pick up a new response.
            holder.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Two rows, title and strip, once data exists; zero otherwise, so the whole section is
        // absent while loading or when the list is null.
        return this.getData() != null ? 2 : 0;
    }

    /**
     * Returns freeCourses only when its list is non-null, so callers may use list after a single
     * null check.
     */
    public RequestCourseIndex.Response.CourseFree getData() {
        RequestCourseIndex.Response response = this.mainViewModel.data.getValue();
        if (response == null) return null;
        if (response.freeCourses == null) return null;
        if (response.freeCourses.list == null) return null;
        return response.freeCourses;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 maps to view type 0 (title) and position 1 to view type 1 (strip).
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TitleBar titleBar;
        public RecyclerView recyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The holder picks its role from the view's class; the field for the other role stays
            // null, so position and view type must agree.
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
        private TextView title;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = itemView;
            this.sdv = itemView.findViewById(R.id.sdv);
            this.title = itemView.findViewById(R.id.title);
        }
    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_free, parent, false);
            return new ImageViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            if (getData() == null) return;
            // A null item skips text, image and click setup, but the margin below is still
            // applied.
            RequestCourseIndex.Response.CourseFree.Item item = Utils.ARRAY().get(getData().list, position);
            if (item != null) {
                holder.title.setText(item.name);
                holder.sdv.setImageURI(item.courseAppletsImg);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping routes to the item's course URL; with no URL the tap does
                        // nothing.
                        if (item.appCourseUrl != null) Utils.ROUTER().build(item.appCourseUrl).navigation();
                    }
                });
            }
            // Only the last thumbnail gets a 15 dp end margin; every other one is reset to 0
            // because recycled holders keep old layout params. With 4 items, position 3 gets 15 dp
            // and positions 0 to 2 get 0.
            if (position == getData().list.size() - 1) {
                ((ViewGroup.MarginLayoutParams)holder.layout.getLayoutParams()).setMarginEnd(Utils.MATH().dp2px(15));
            } else {
                ((ViewGroup.MarginLayoutParams)holder.layout.getLayoutParams()).setMarginEnd(Utils.MATH().dp2px(0));
            }
        }

        @Override
        public int getItemCount() {
            RequestCourseIndex.Response.CourseFree item = getData();
            // Checks the list again even though getData already requires it, so the count is 0
            // whenever there is no data.
            return (item != null && item.list != null) ? item.list.size() : 0;
        }
    }
}
