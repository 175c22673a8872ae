/*
 * Renders the banner carousel as a single row holding a Banner widget whose pages come from the
 * nested ImageAdapter. The Banner, its indicator and its ImageAdapter are set up once per holder
 * in onCreateViewHolder. Binding only re-notifies that ImageAdapter, which reads the banner list
 * from MainViewModel.data each time it counts or binds. Without data the row still exists, but the
 * carousel has no pages.
 */
package com.lorrivia.scene.main.main.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.scene.main.main.api.RequestCourseIndex;
import com.lorrivia.scene.main.main.viewmodel.MainViewModel;
import com.lorrivia.utils.Utils;
import com.to.aboomy.pager2banner.Banner;
import com.to.aboomy.pager2banner.IndicatorView;

import java.util.List;

public class BannerAdapter extends DelegateAdapter.Adapter<BannerAdapter.ViewHolder> {

    private LayoutHelper layoutHelper;
    private MainViewModel mainViewModel;

    public BannerAdapter(MainViewModel mainViewModel, LayoutHelper layoutHelper) {
        this.mainViewModel = mainViewModel;
        this.layoutHelper = layoutHelper;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_banner, parent, false);
        ViewHolder holder = new ViewHolder(view);

        // These RelativeLayout rules place the indicator at the bottom-end corner, inset 25dp from
        // the end and 5dp from the bottom.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        params.setMarginEnd(Utils.MATH().dp2px(25));
        params.bottomMargin = Utils.MATH().dp2px(5);
        // Selected and unselected dots share one color; the selected dot differs only by its
        // larger ratio (3 against 1).
        final IndicatorView indicatorView = new IndicatorView(parent.getContext())
                .setIndicatorColor(Utils.RESOURCE().getColor("#344356"))
                .setIndicatorSelectorColor(Utils.RESOURCE().getColor("#344356"))
                .setIndicatorRatio(1F)
                .setIndicatorRadius(1.5F)
                .setIndicatorSelectedRatio(3F)
                .setIndicatorSelectedRadius(1.5F)
                .setIndicatorSpacing(1F)
                .setParams(params)
                .setIndicatorStyle(3);
        final ImageAdapter adapter = new ImageAdapter();
        holder.banner.setIndicator(indicatorView).setAdapter(adapter);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Nothing is bound directly: the inner adapter re-reads the LiveData, so notifying it
        // refreshes the pages.
        holder.banner.getAdapter().notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Always one row, even before data arrives, so the banner keeps its slot in the list.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public Banner banner;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.banner = itemView.findViewById(R.id.banner);
        }
    }

    static class ImageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView sdv;
        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            this.sdv = (SimpleDraweeView) itemView;
        }
    }

    public class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        @NonNull
        @Override
        public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page is a SimpleDraweeView built in code that fills its parent, with 15dp side
            // padding, 10dp rounded corners and a placeholder until the image loads.
            SimpleDraweeView sdv = new SimpleDraweeView(parent.getContext());
            int padding = Utils.MATH().dp2px(15);
            sdv.setPadding(padding, 0, padding, 0);
            RoundingParams roundingParams = RoundingParams.fromCornersRadius(Utils.MATH().dp2px(10));
            sdv.getHierarchy().setRoundingParams(roundingParams);
            sdv.getHierarchy().setPlaceholderImage(R.drawable.bg_fresco_place_holder);
            sdv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new ImageViewHolder(sdv);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
            // A null item leaves the page as it is, with no image or click handler set.
            RequestCourseIndex.Response.Banner.Item item = Utils.ARRAY().get(list(), position);
            if (item != null) {
                holder.sdv.setImageURI(item.url);
                holder.sdv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only banners with an imgDataUrl navigate on click.
                        if (item.imgDataUrl != null) {
                            Utils.ROUTER().build(item.imgDataUrl).navigation();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            List<RequestCourseIndex.Response.Banner.Item> list = list();
            return list == null ? 0 : list.size();
        }

        /**
         * Returns null when there is no response or no banner section; getItemCount maps that to
         * zero pages.
         */
        private List<RequestCourseIndex.Response.Banner.Item> list() {
            RequestCourseIndex.Response value = mainViewModel.data.getValue();
            if (value == null) {
                return null;
            }
            if (value.banners == null) {
                return null;
            }
            return value.banners.list;
        }
    }
}
