/*
 * Owns one reusable loading dialog per instance. The first show builds it, later shows only
 * retitle and redisplay it, and hide dismisses it when visible.
 */
package cn.obbetor.market.promotion.utils;

import android.app.Dialog;
import android.content.Context;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.ui.view.EDJProgressDialogView;

/**
 * 等待加载进度条
 */
public class ProgressDialogUtil {

    private Context mContext;
    private Dialog mDialog;
    private EDJProgressDialogView mView;

    public ProgressDialogUtil(Context context) {
        mContext = context;
    }

    public void show() {
        // The default text comes from the default_waiting resource, and the dialog can be
        // cancelled.
        show(mContext.getString(R.string.default_waiting));
    }

    public void show(String message) {
        show(message, true);
    }

    public void show(String message, boolean cancelable) {
        // Created lazily so the view is built once; later calls update the title instead of
        // stacking new dialogs.
        if (mDialog == null) {
            mView = new EDJProgressDialogView(message, mContext);
            mDialog = new Dialog(mContext, R.style.loading_dialog);
            mDialog.setContentView(mView);
        } else {
            mView.setTitle(message);
        }
        mDialog.setCancelable(cancelable);
        mDialog.show();
    }

    public void hide() {
        // Does nothing before the first show or when the dialog is already hidden.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
