/*
 * Builds the technical-course section of a vlayout DelegateAdapter page: a title bar row and one
 * vertical white card listing every course. Both rows read technicalCourses from
 * MainViewModel.data through getData, and the section has no rows until the response,
 * technicalCourses and its list exist. Unlike a nested list, the card is a plain LinearLayout:
 * each bind clears it, then uses ItemAdapter only to inflate and fill one child view per course.
 * All course rows are therefore created on every bind, with no recycling inside the card.
 */
package com.lorrivia.scene.main.main.adapter;

import android.text.TextUtils;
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

public class TechnicalAdapter extends DelegateAdapter.Adapter<TechnicalAdapter.ViewHolder> {
    private LayoutHelper layoutHelper;
    private MainViewModel mainViewModel;

    public TechnicalAdapter(MainViewModel mainViewModel, LayoutHelper layoutHelper) {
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
        // Type 0 builds the title bar; type 1 builds the course card.
        if (viewType == 0) {
            View titleBar = LayoutInflater.from(parent.getContext()).inflate(R.layout.include_tab_main_title_bar, parent, false);
            holder = new ViewHolder(titleBar);
        } else {
            LinearLayout layout = new LinearLayout(parent.getContext());
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.bg_white_with_corners);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(Utils.MATH().dp2px(15));
            // The end margin copies the start margin, so the card is inset 15 dp on both sides.
            params.setMarginEnd(params.getMarginStart());
            layout.setLayoutParams(params);
            holder = new ViewHolder(layout);
            // Only the card holder gets an ItemAdapter; the title holder's adapter stays null.
            holder.adapter = new ItemAdapter();
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RequestCourseIndex.Response.CourseTechnical item = this.getData();
        // Without complete data neither row is bound.
        if (item == null) return;
        if (position == 0) {
            holder.titleBar.bindView(item.leftTitle, item.rightTitle, item.dataUrl);
        } else {
            // Clearing first keeps repeated binds from stacking duplicate course rows.
            holder.linearLayout.removeAllViews();
            for (int i = 0; i < item.list.size(); i++) {
                // ItemAdapter is never attached to a RecyclerView, so its getItemCount is not
                // consulted; the loop runs list.size() times, and getData guarantees list is
                // non-null.
                ItemViewHolder viewHolder = holder.adapter.onCreateViewHolder(holder.linearLayout, 0);
                holder.linearLayout.addView(viewHolder.layout);
                holder.adapter.onBindViewHolder(viewHolder, i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Two rows once data exists, none otherwise.
        return this.getData() != null ? 2 : 0;
    }

    /**
     * Returns technicalCourses only when its list is non-null, which the card loop relies on.
     */
    public RequestCourseIndex.Response.CourseTechnical getData() {
        RequestCourseIndex.Response response = this.mainViewModel.data.getValue();
        if (response == null) return null;
        if (response.technicalCourses == null) return null;
        if (response.technicalCourses.list == null) return null;
        return response.technicalCourses;
    }

    @Override
    public int getItemViewType(int position) {
        // View type equals position: 0 for the title, 1 for the card.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TitleBar titleBar;
        public LinearLayout linearLayout;
        public ItemAdapter adapter;

        public ViewHolder(View itemView) {
            super(itemView);
            // A LinearLayout item view becomes the card; any other view is wrapped in TitleBar,
            // and the unused field stays null.
            if (itemView instanceof LinearLayout) {
                this.linearLayout = (LinearLayout) itemView;
            } else {
                this.titleBar = new TitleBar(itemView);
            }
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        private View layout;
        private SimpleDraweeView sdv;
        private TextView title;
        private TextView content;
        private TextView teacher;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = itemView;
            this.sdv = itemView.findViewById(R.id.sdv);
            this.title = itemView.findViewById(R.id.title);
            this.content = itemView.findViewById(R.id.content);
            this.teacher = itemView.findViewById(R.id.teacher);
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemViewHolder> {
        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_technical, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
            if (getData() == null) return;
            RequestCourseIndex.Response.CourseTechnical.Item item = Utils.ARRAY().get(getData().list, position);
            // A null item leaves its row's fields as inflated, but the bottom margin below is
            // still set.
            if (item != null) {
                holder.title.setText(item.name);
                holder.content.setText(item.subtitle);
                // Only the first teacher in teacherInfoVOList is shown; with none, the teacher
                // line is hidden.
                RequestCourseIndex.Response.CourseTechnical.Item.Teacher teacher = Utils.ARRAY().get(item.teacherInfoVOList, 0);
                if (teacher == null) {
                    holder.teacher.setVisibility(View.GONE);
                } else {
                    holder.teacher.setVisibility(View.VISIBLE);
                    String prefix = "";
                    // The name is prefixed only when non-empty: name N with summary S gives "N |
                    // S", an empty name gives just S.
                    if (!TextUtils.isEmpty(teacher.name)) prefix = teacher.name + " | ";
                    holder.teacher.setText(prefix + teacher.summary);
                }

                holder.sdv.setImageURI(item.courseAppletsImg);
                holder.layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the row navigates to the course URL only when one is present.
                        if (item.appCourseUrl != null) Utils.ROUTER().build(item.appCourseUrl).navigation();
                    }
                });
            }
            // The last row gets a 25 dp bottom margin inside the card and every other row 0; with
            // 5 courses only position 4 gets 25 dp.
            if (position == getData().list.size() - 1) {
                ((ViewGroup.MarginLayoutParams)holder.layout.getLayoutParams()).bottomMargin = Utils.MATH().dp2px(25);
            } else {
                ((ViewGroup.MarginLayoutParams)holder.layout.getLayoutParams()).bottomMargin = Utils.MATH().dp2px(0);
            }
        }

        @Override
        public int getItemCount() {
            RequestCourseIndex.Response.CourseTechnical item = getData();
            // Not used by the card loop above; it mirrors the list size for completeness.
            return (item != null && item.list != null) ? item.list.size() : 0;
        }
    }
}
