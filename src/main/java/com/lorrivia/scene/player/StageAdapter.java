/*
 * Shows course stages as a two-level RecyclerView list of group rows and unit rows. A group's
 * units appear only while that group is expanded. setData flattens the groups into one list, each
 * group followed by its units, and expandMap records which group ids are open. The position
 * methods translate each visible adapter position back to an index in that flat list by skipping
 * units of closed groups. Clicking a group toggles it and redraws everything, while clicking a
 * unit forwards it to the listener.
 */
package com.lorrivia.scene.player;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrivia.R;
import com.lorrivia.scene.player.api.RequestQueCourseStage;
import com.lorrivia.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StageAdapter extends RecyclerView.Adapter<StageAdapter.ViewHolder> implements View.OnClickListener {
    private final int TYPE_PARENT = 1;
    private final int TYPE_CHILD = 2;

    /**
     * setData fills exactly one of parent or child per entry. childParentId holds the owning
     * group's id so a unit can be checked against expandMap.
     */
    static class Item {
        RequestQueCourseStage.Response.Item.StageUnit child;
        RequestQueCourseStage.Response.Item parent;
        String childParentId;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.title);
            imageView = itemView.findViewById(R.id.image);
        }
    }

    private String currentUnitId;
    private StageUnitClickListener stageUnitClickListener;
    /**
     * Keys are group ids, and only key presence is checked, so groups with the same id share one
     * expanded state.
     */
    private Map<String, Boolean> expandMap = new HashMap<>();
    private List<Item> list = new ArrayList<>();

    interface StageUnitClickListener {
        void onClick(RequestQueCourseStage.Response.Item.StageUnit unit);
    }

    public void setStageUnitClickListener(StageUnitClickListener stageUnitClickListener) {
        this.stageUnitClickListener = stageUnitClickListener;
    }

    /**
     * Rebuilds the flat list, collapses every group except the one holding currentUnitId, and
     * returns that unit's visible position, or 0. Null items return 0 and leave the previous data
     * untouched. Nothing is notified here, so the caller must refresh the adapter.
     */
    public int setData(List<RequestQueCourseStage.Response.Item> items, String currentUnitId) {
        if (items == null) {
            return 0;
        }

        this.currentUnitId = currentUnitId;

        expandMap.clear();
        list.clear();

        for (RequestQueCourseStage.Response.Item parentItem : items) {
            Item parent = new Item();
            parent.parent = parentItem;
            list.add(parent);
            // A group with a null unit list still gets its own row. Null units are skipped.
            if (parentItem.stageUnitList != null) {
                for (RequestQueCourseStage.Response.Item.StageUnit unit : parentItem.stageUnitList) {
                    if (unit == null) {
                        continue;
                    }

                    Item child = new Item();
                    child.child = unit;
                    child.childParentId = parentItem.id;
                    list.add(child);
                }
            }
        }

        // Expand the group holding the current unit and return its visible position
        if (currentUnitId != null) {
            // With only the current group expanded, the unit's visible position is the number of
            // groups seen so far plus its index inside its group. Take groups A with 2 units and B
            // with 3 units, with the current unit second in B. parentCount is 2 and childIndex 1,
            // giving 3 for the rows A, B, B1, B2.
            int parentCount = 0;
            int childIndex = 0;
            for (Item item : list) {
                if (item.parent != null) {
                    parentCount++;
                    childIndex = 0;
                } else if (item.child != null) {
                    if (currentUnitId.equals(item.child.unitId)) {
                        // Only the first unit matching currentUnitId is expanded and returned.
                        expandMap.put(item.childParentId, true);
                        return parentCount + childIndex;
                    }
                    childIndex++;
                }
            }
        }
        // Reached when currentUnitId is null or no unit matches, and then every group stays
        // collapsed.
        return 0;
    }

    @NonNull
    @Override
    public StageAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder viewHolder;
        if (TYPE_PARENT == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_player_stage_group, parent, false);
            viewHolder = new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_video_player_stage_item, parent, false);
            viewHolder = new ViewHolder(view);
        }
        // One listener serves every row. onBindViewHolder stores each row's Item as the view tag
        // so onClick can tell which row was tapped.
        viewHolder.itemView.setOnClickListener(this);
        return viewHolder;
    }

    /**
     * Walks the flat list counting visible entries, meaning every group plus units whose group is
     * expanded, and returns the index where the count reaches position + 1. With list A, A1, A2,
     * B, B1 and only B expanded, position 2 maps to index 4. A position beyond the visible count
     * falls back to index 0.
     */
    private int getRealPosition(int position) {
        int realPosition = 0;
        int i = 0;
        for (; i < list.size(); i++) {
            Item item = list.get(i);
            if (item.parent != null) {
                realPosition++;
            } else if (item.child != null && expandMap.containsKey(item.childParentId)) {
                realPosition++;
            }
            if (realPosition == position + 1) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull StageAdapter.ViewHolder holder, int position) {
        int listPosition = getRealPosition(position);

        // prevItem is the previous entry of the full flat list, which may be a hidden unit rather
        // than the previous visible row. Null is handled below.
        Item prevItem = Utils.ARRAY().get(list, listPosition - 1);
        Item item = list.get(listPosition);

        // Reset on every bind because recycled holders keep the margin from their last row.
        int topMargin = 0;
        if (item.parent != null) {
            holder.textView.setText(item.parent.name);
            // The arrow points up for an expanded group and down for a collapsed one.
            if (expandMap.containsKey(item.parent.id)) {
                holder.imageView.setImageResource(R.drawable.ic_video_player_stage_arrow_up);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_video_player_stage_arrow_down);
            }

            // Either kind of previous entry gives 30dp, so a row gets 0 only when no previous
            // entry is found.
            if (prevItem != null) {
                if (prevItem.parent != null) {
                    topMargin = Utils.MATH().dp2px(30f);
                } else if (prevItem.child != null) {
                    topMargin = Utils.MATH().dp2px(30f);
                }
            }
        } else if (item.child != null) {
            holder.textView.setText(item.child.name);

            // The unit matching the currentUnitId given to setData gets the first color, and every
            // other unit gets the second.
            if (currentUnitId != null && currentUnitId.equals(item.child.unitId)) {
                holder.textView.setTextColor(Utils.RESOURCE().getColor("#04B56B"));
            } else {
                holder.textView.setTextColor(Utils.RESOURCE().getColor("#858E99"));
            }

            if (prevItem != null) {
                if (prevItem.parent != null) {
                    topMargin = Utils.MATH().dp2px(30f);
                } else if (prevItem.child != null) {
                    topMargin = Utils.MATH().dp2px(30f);
                }
            }
        }

        // RecyclerView.LayoutParams extends MarginLayoutParams, so the cast holds for rows in this
        // list. requestLayout applies the new margin.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        layoutParams.topMargin = topMargin;
        holder.itemView.requestLayout();

        holder.itemView.setTag(item);
    }

    @Override
    public void onClick(View view) {
        if (view.getTag() instanceof Item) {
            Item item = (Item) view.getTag();
            if (item.parent != null) {
                String parentId = item.parent.id;

                // Toggling a group changes which units are visible and shifts every later
                // position, so the whole data set is refreshed instead of single items.
                if (expandMap.containsKey(parentId)) {
                    expandMap.remove(parentId);
                } else {
                    expandMap.put(parentId, true);
                }

                notifyDataSetChanged();
            } else if (item.child != null) {
                // Unit taps are dropped when no listener is set, and currentUnitId is not changed
                // here.
                if (stageUnitClickListener != null) {
                    stageUnitClickListener.onClick(item.child);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        //计算子父集的view总数
        int count = list.size();
        // Starts from all entries and subtracts each unit whose group is collapsed. For A, A1, A2,
        // B, B1 with only B expanded, 5 minus 2 gives 3 visible rows.
        for (Item item : list) {
            if (item.child != null && !expandMap.containsKey(item.childParentId)) {
                count--;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same position mapping as binding, so the view type matches the entry later
        // bound into the holder.
        int listPosition = getRealPosition(position);
        Item item = list.get(listPosition);
        if (item.parent != null) {
            return TYPE_PARENT;
        } else {
            return TYPE_CHILD;
        }
    }
}
