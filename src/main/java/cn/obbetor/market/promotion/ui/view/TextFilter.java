/*
 * Input filter that drops control characters and surrogate halves. Removing the surrogates removes
 * every character outside the Basic Multilingual Plane, most emoji among them.
 */
package cn.obbetor.market.promotion.ui.view;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 只保留文字：去除控制字符和表情
 */
class TextFilter implements InputFilter {

    TextFilter(EditTextWithDel editText) {
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!Character.isISOControl(c) && !Character.isSurrogate(c)) {
                kept.append(c);
            }
        }
        // Returning null when nothing was dropped keeps the original input. Example: a two-char
        // emoji followed by "a" yields "a".
        return kept.length() == end - start ? null : kept;
    }
}
