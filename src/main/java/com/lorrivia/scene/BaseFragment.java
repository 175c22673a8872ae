/*
 * Base fragment that lets ARouter inject its fields on creation and shows a single loading tip
 * dialog for requests, closing it when the view is destroyed.
 */
package com.lorrivia.scene;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorrivia.ui.widget.ILoadingDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseFragment extends Fragment implements ILoadingDialog {
    /**
     * At most one dialog is tracked; showLoading replaces it and onDestroyView drops it.
     */
    private QMUITipDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ARouter.getInstance().inject(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is closed and dropped with the view, so a later hideLoading does nothing.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    @Override
    public void showLoading() {
        // Cancels any dialog still showing so repeated calls never stack dialogs.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
        // When detached from its activity, the fragment shows nothing and keeps the old, cancelled
        // dialog reference.
        if (getActivity() == null)
            return;
        mLoadingDialog = new QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create(true);
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // The reference is kept after cancelling; showLoading or onDestroyView releases it.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
    }
}
