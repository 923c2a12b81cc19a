/*
 * Shows or hides the clear icon of one EditTextWithDel as it gains or loses focus.
 */
package cn.obbetor.market.promotion.ui.view;

import android.view.View;

/**
 * 获得焦点时显示清除图标，失去焦点时隐藏
 */
class FocusChangeListener implements View.OnFocusChangeListener {

    private EditTextWithDel mEditText;

    FocusChangeListener(EditTextWithDel editText) {
        mEditText = editText;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mEditText.updateClearDrawable();
        } else {
            // Clearing all four compound drawables removes the icon, and hasText is reset to false
            // to match.
            mEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mEditText.hasText = false;
        }
    }
}
