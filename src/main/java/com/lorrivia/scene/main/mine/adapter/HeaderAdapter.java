/*
 * Renders the personal page header as exactly one row whose contents are decided at bind time. The
 * user data comes from the shared MineViewModel on each bind, and the unread count from a field
 * the fragment sets through setUnread. Both reach the screen only when the fragment calls
 * notifyDataSetChanged. The login state picks between a user layout and a register prompt, and the
 * message icon opens the route stored in the local config.
 */
package com.lorrivia.scene.main.mine.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorrivia.R;
import com.lorrivia.db.manager.DbConfigManager;
import com.lorrivia.scene.main.mine.api.RequestGetInfo;
import com.lorrivia.scene.main.mine.viewmodel.MineViewModel;
import com.lorrivia.utils.Utils;
import com.lorrivia.utils.group.LoginUtils;

/**
 * 我的-header
 */
public class HeaderAdapter extends DelegateAdapter.Adapter<HeaderAdapter.ViewHolder> {
    private LayoutHelper layoutHelper;
    /**
     * Plain field, not observed, so a new value shows only after the next bind. Any value above
     * zero shows the red dot; zero or below hides it.
     */
    private int unread;
    private MineViewModel mineViewModel;

    public HeaderAdapter(MineViewModel viewModel, LayoutHelper helper) {
        layoutHelper = helper;
        mineViewModel = viewModel;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return layoutHelper;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mine_header, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // 登录与否
        if (Utils.USER().isLogin()) {
            // Both layouts get their visibility on every bind, since a reused holder may carry the
            // other state.
            holder.layoutRegister.setVisibility(View.GONE);
            holder.layoutUser.setVisibility(View.VISIBLE);
            // 绑定数据
            RequestGetInfo.Response data = mineViewModel.user.getValue();
            // Before the first user response arrives these views are left untouched, so they keep
            // whatever the layout or an earlier bind put there.
            if (data != null) {
                holder.tvUserName.setText(data.nickName);
                holder.tvUserPhone.setText(data.phone);
                holder.sdvUserPortrait.setImageURI(data.headimgurl);
                holder.sdvLevel.setImageURI(data.vipUrl);
                holder.tvLevel.setText(data.vipText);
                // TextUtils.isEmpty treats null and empty alike, so the level text is hidden
                // unless vipText has characters.
                holder.tvLevel.setVisibility(TextUtils.isEmpty(data.vipText) ? View.GONE : View.VISIBLE);
            }
        } else {
            holder.layoutRegister.setVisibility(View.VISIBLE);
            holder.layoutUser.setVisibility(View.GONE);
            // 注册登录
            holder.layoutRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both callbacks are empty, so a finished login does not redraw the header by
                    // itself. The header changes only when the fragment next notifies this
                    // adapter.
                    Utils.LOGIN().login(new LoginUtils.ILoginCallback() {
                        @Override
                        public void onSuccess(String token) {
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }
            });
            // 默认头像，默认等级icon
            holder.sdvUserPortrait.setImageURI("res:///" + R.drawable.ic_default_avatar);
            holder.sdvLevel.setImageURI("res:///" + R.drawable.ic_default_level);
        }
        // 消息icon
        holder.imgMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The route is looked up inside the click, so the config value stored at tap time
                // is used, not the one at bind time.
                String url = DbConfigManager.queryDataUrl(DbConfigManager.ConfigKey.MINE_MSG);
                Utils.ROUTER().build(url).navigation(view.getContext());
            }
        });
        //消息icon红点
        holder.imgMessageUnread.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        // There is always one header row, even before any user data exists.
        return 1;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public View layoutRegister;
        public View layoutUser;
        public SimpleDraweeView sdvUserPortrait;
        public TextView tvUserName;
        public TextView tvUserPhone;
        public SimpleDraweeView sdvLevel;
        public TextView tvLevel;
        public ImageView imgMessage;
        public ImageView imgMessageUnread;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutRegister = itemView.findViewById(R.id.tv_register);
            layoutUser = itemView.findViewById(R.id.layout_user);
            sdvUserPortrait = itemView.findViewById(R.id.sdv_user_portrait);
            tvUserName = itemView.findViewById(R.id.tv_user_name);
            tvUserPhone = itemView.findViewById(R.id.tv_user_phone);
            sdvLevel = itemView.findViewById(R.id.sdv_level);
            tvLevel = itemView.findViewById(R.id.tv_level);
            imgMessage = itemView.findViewById(R.id.img_message);
            imgMessageUnread = itemView.findViewById(R.id.img_message_unread);
        }
    }
}
