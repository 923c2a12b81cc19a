/*
 * Keeps the clear icon of one EditTextWithDel in step with its text by asking it to refresh after
 * every edit.
 */
package cn.obbetor.market.promotion.ui.view;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 输入变化时显示或隐藏清除图标
 */
class ClearIconTextWatcher implements TextWatcher {

    private EditTextWithDel mEditText;

    ClearIconTextWatcher(EditTextWithDel editText) {
        mEditText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Acts only while focused, because FocusChangeListener removes the icon on blur and an
        // edit must not bring it back.
        if (mEditText.hasFocus()) {
            mEditText.updateClearDrawable();
        }
    }
}
