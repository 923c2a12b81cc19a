/*
 * Input filter that drops every space typed or pasted into the field.
 */
package cn.obbetor.market.promotion.ui.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 去除输入中的空格
 */
class SpaceFilter implements InputFilter {

    SpaceFilter(EditTextWithDel editText) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String text = source.subSequence(start, end).toString();
        // Returning null keeps the input as typed. Example: "a b" becomes "ab".
        return text.indexOf(' ') < 0 ? null : text.replace(" ", "");
    }
}
