/*
 * Renders the limited-time activity section as two rows of the home list: a title bar at position
 * 0 and a rounded white card at position 1 that holds one row per activity item. No data is stored
 * here; every count and bind re-reads MainViewModel.data through getData, so a LiveData change
 * plus notifyDataSetChanged is enough to refresh it. The nested ItemAdapter is never attached to a
 * RecyclerView. Instead, the card bind calls its create and bind methods directly and adds the
 * resulting views to the card's LinearLayout.
 */
package com.lorrivia.scene.main.main.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.scene.main.main.api.RequestCourseIndex;
import com.lorrivia.scene.main.main.view.TitleBar;
import com.lorrivia.scene.main.main.viewmodel.MainViewModel;
import com.lorrivia.utils.Utils;

public class ActivityAdapter extends DelegateAdapter.Adapter<ActivityAdapter.ViewHolder> {

    private LayoutHelper layoutHelper;
    private MainViewModel mainViewModel;

    public ActivityAdapter(MainViewModel mainViewModel, LayoutHelper layoutHelper) {
        this.layoutHelper = layoutHelper;
        this.mainViewModel = mainViewModel;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder;
        // viewType equals position (see getItemViewType), so 0 inflates the title bar and any
        // other type builds the card container in code.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_tab_main_title_bar, parent, false);
            holder = new ViewHolder(view);
        } else {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.bg_white_with_corners);
            // MarginLayoutParams give the card 15dp start and end insets; the end margin copies
            // the start value after it has been converted to pixels.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(Utils.MATH().dp2px(15));
            params.setMarginEnd(params.getMarginStart());
            layout.setLayoutParams(params);
            holder = new ViewHolder(layout);
            holder.adapter = new ItemAdapter();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // getData already guarantees activityCourses.list is non-null, so the loop below can read
        // its size.
        RequestCourseIndex.Response.CourseActivity data = getData();
        if (data == null) {
            return;
        }
        if (position == 0) {
            holder.titleBar.bindView(data.leftTitle, data.rightTitle, data.dataUrl);
        } else {
            // The card is rebuilt on every bind: old rows are removed, then one fresh row is
            // inflated, added and bound for each list entry. For example, three items give three
            // rows, and the third gets the 25dp bottom margin.
            holder.linearLayout.removeAllViews();
            for (int i = 0; i < data.list.size(); i++) {
                ItemViewHolder itemViewHolder = holder.adapter.onCreateViewHolder(holder.linearLayout, 0);
                holder.linearLayout.addView(itemViewHolder.layout);
                holder.adapter.onBindViewHolder(itemViewHolder, i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two rows (title and card) whenever data exists, even if the list is empty; zero hides
        // the whole section.
        return getData() != null ? 2 : 0;
    }

    /**
     * Returns activityCourses only when the response, the section and its list are all non-null,
     * so callers never see a null list.
     */
    public RequestCourseIndex.Response.CourseActivity getData() {
        RequestCourseIndex.Response response = mainViewModel.data.getValue();
        if (response == null) {
            return null;
        }
        if (response.activityCourses == null) {
            return null;
        }
        if (response.activityCourses.list == null) {
            return null;
        }
        return response.activityCourses;
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as the view type so the title and the card get separate holder kinds.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ItemAdapter adapter;
        public TitleBar titleBar;
        public LinearLayout linearLayout;

        /**
         * The role is chosen by the root view's type: a LinearLayout root is treated as the card,
         * and anything else is wrapped as a TitleBar.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            if (itemView instanceof LinearLayout) {
                this.linearLayout = (LinearLayout) itemView;
            } else {
                this.titleBar = new TitleBar(itemView);
            }
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_activity, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            if (getData() == null) {
                return;
            }
            // A null item skips all text, image and click setup, but the bottom-margin step below
            // still runs.
            RequestCourseIndex.Response.CourseActivity.Item item = Utils.ARRAY().get(getData().list, position);
            if (item != null) {
                holder.title.setText(item.name);
                holder.content.setText(item.subtitle);
                // The discount price is always shown with a ¥ prefix. The original price appears
                // only when present, struck through by OR-ing the flag into the existing paint
                // flags; otherwise its view is set to GONE.
                holder.currentPrice.setText("¥" + item.discountPrice);
                if (item.price != null) {
                    holder.originalPrice.setVisibility(View.VISIBLE);
                    holder.originalPrice.setText("¥" + item.price);
                    holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.originalPrice.setVisibility(View.GONE);
                }
                holder.sdv.setImageURI(item.courseAppletsImg);
                // Clicking the row opens appCourseUrl through the router; rows without a URL
                // ignore the click.
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item.appCourseUrl != null) {
                            Utils.ROUTER().build(item.appCourseUrl).navigation();
                        }
                    }
                });
            }

            // Only the last row gets a 25dp bottom margin, which acts as the card's bottom
            // padding. The cast works because the row was inflated against the card's LinearLayout
            // and so carries LinearLayout params.
            if (position == getData().list.size() - 1) {
                ((ViewGroup.MarginLayoutParams) holder.layout.getLayoutParams()).bottomMargin = Utils.MATH().dp2px(25);
            } else {
                ((ViewGroup.MarginLayoutParams) holder.layout.getLayoutParams()).bottomMargin = Utils.MATH().dp2px(0);
            }
        }

        @Override
        public int getItemCount() {
            // Mirrors the row count the card bind uses; it is zero without data.
            RequestCourseIndex.Response.CourseActivity data = getData();
            if (data == null || data.list == null) {
                return 0;
            }
            return data.list.size();
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private SimpleDraweeView sdv;
        private TextView title;
        private TextView content;
        private TextView currentPrice;
        private TextView originalPrice;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = itemView;
            this.sdv = itemView.findViewById(R.id.sdv);
            this.title = itemView.findViewById(R.id.title);
            this.content = itemView.findViewById(R.id.content);
            this.currentPrice = itemView.findViewById(R.id.current_price);
            this.originalPrice = itemView.findViewById(R.id.original_price);
        }
    }
}
