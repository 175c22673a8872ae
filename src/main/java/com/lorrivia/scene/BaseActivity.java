package com.lorrivia.scene;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.lorrivia.ui.widget.ILoadingDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public abstract class BaseActivity extends AppCompatActivity implements ILoadingDialog {
    private QMUITipDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills ARouter-annotated fields from the intent extras.
        ARouter.getInstance().inject(this);
    }

    @Override
    protected void onDestroy() {
        // A screen may close while loading shows (e.g. finish() after a save); the dialog goes
        // with it instead of leaking its window.
        hideLoading();
        mLoadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        // Cancels any earlier dialog so repeated calls show only one.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
        // A closing activity shows nothing.
        if (isFinishing() || isDestroyed())
            return;
        mLoadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord("正在加载")
                .create(true);
        mLoadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
    }
}
