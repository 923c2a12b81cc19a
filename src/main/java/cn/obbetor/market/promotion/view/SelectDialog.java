/*
 * Wraps a Dialog that is shown as soon as it is built and inflates one layout with several
 * optional sections: title with message, price input, evaluation input and hint. The constructor
 * looks up every view once into fields, so the setters and getters all work on those references
 * while the dialog is already on screen. Callers wire the two buttons through the set...Button
 * methods, read typed values back from the input fields, and close the dialog with dismiss.
 * Touching outside the dialog does not close it, but the back key still does.
 */
package cn.obbetor.market.promotion.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;

public class SelectDialog {
    /**
     * Kept so that color resources can be resolved when the confirm button's state changes.
     */
    final Context context;
    public Dialog ad;

    public LinearLayout buttonLayout;

    public TextView cancel, confirm;
    public FrameLayout customLayout;

    public LinearLayout hintLayout;
    LinearLayout phoneLayout;

    LinearLayout inputLayout;

    TextView telephoneText;
    LinearLayout titleWithMessageLayout;
    public TextView titleText, messageText, hintMessageText;
    TextView cancelOrderText;
    public EditText inputView;
    LinearLayout inputContentLayout;
    public TextView inputTitleText;
    public EditText inputContentEdit;

    public SelectDialog(Context context) {
        this.context = context;
        ad = new Dialog(context, R.style.dialog);
        // The dialog is shown before its content view is set, so once the constructor returns the
        // dialog is visible and every field below refers to a view in the displayed layout.
        ad.show();
        ad.setCancelable(true);
        Window window = ad.getWindow();
        window.setContentView(R.layout.call_dialog);
        buttonLayout = (LinearLayout) window.findViewById(R.id.buttonLayout);
        cancel = (TextView) window.findViewById(R.id.btn_cancel);
        confirm = (TextView) window.findViewById(R.id.btn_confirm);
        inputView = (EditText) window.findViewById(R.id.et_name);
        inputLayout = (LinearLayout) window.findViewById(R.id.ll_input_price);
        titleWithMessageLayout = (LinearLayout) window.findViewById(R.id.ll_title_with_message);

        customLayout = (FrameLayout) window.findViewById(R.id.fl_custom_content);
        titleText = (TextView) window.findViewById(R.id.tv_title);
        messageText = (TextView) window.findViewById(R.id.tv_message);
        hintMessageText = (TextView) window.findViewById(R.id.tv_hint_message);
        inputContentLayout = (LinearLayout) window.findViewById(R.id.ll_input);
        inputTitleText = (TextView) window.findViewById(R.id.tv_input_title);
        inputContentEdit = (EditText) window.findViewById(R.id.et_input_content);
        hintLayout = (LinearLayout) window.findViewById(R.id.ll_hint_layout);
        // Applied last so that tapping outside the dialog cannot dismiss it, while
        // setCancelable(true) above still lets the back key cancel it.
        setCancelNotClicked();
    }


    public void setTitle(int resId) {
        titleText.setText(resId);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setMessage(int resId) {
        messageText.setText(resId);
    }

    public void setMessage(CharSequence message) {
        messageText.setText(message);
    }

    /**
     * Parses the price field after trimming it. For input " 12.5 " this returns 12.5f, while empty
     * or non-numeric text makes Float.valueOf throw NumberFormatException.
     */
    public float getOrderPrice() {
        String price = inputView.getText().toString().trim();
        return Float.valueOf(price);
    }

    /**
     * Reads the same field as getOrderPrice but parses it as a whole number, so "12" gives 12, and
     * "12.5" or an empty field throws NumberFormatException.
     */
    public int getPrice() {
        return Integer.valueOf(inputView.getText().toString().trim());
    }

    public void hidePrice() {
        inputView.setVisibility(View.GONE);
    }

    /**
     * 设置确定按钮
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        // The listener is the only click handling, so the dialog stays open unless the listener
        // calls dismiss.
        confirm.setText(text);
        confirm.setOnClickListener(listener);
    }

    /**
     * 设置取消按钮
     */
    public void setNegativeButton(String text, final View.OnClickListener listener) {
        cancel.setText(text);
        cancel.setOnClickListener(listener);
    }

    /**
     * 设置取消订单按钮
     */
    public void setCancelOrderButton(String text, final View.OnClickListener listener) {
        cancelOrderText.setText(text);
        cancelOrderText.setOnClickListener(listener);
    }


    public void dismiss() {
        ad.dismiss();
    }

    public void setConfirmEnable(Boolean b) {
        confirm.setEnabled(b);
        confirm.setTextColor(context.getResources().getColor(R.color.transparent));
    }

    /**
     * Enables confirm only while the price field holds at least one character. It reads the text
     * stored by onTextChanged, which Android calls before afterTextChanged for each edit.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Holds the field's latest full text. For example, after the last digit is deleted its
            // length is 0 and afterTextChanged disables confirm.
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (temp.length() > 0) {
                confirm.setEnabled(true);
                confirm.setTextColor(context.getResources().getColor(R.color.transparent));
            } else {
                confirm.setEnabled(false);
                confirm.setTextColor(context.getResources().getColor(R.color.transparent));
            }
        }
    };

    /**
     * The constructor does not attach the watcher, so confirm only tracks whether the price field
     * is empty after this has been called.
     */
    public void addWatchListener() {
        inputView.addTextChangedListener(mTextWatcher);
    }

    /**
     * Reveals the price input section and shows the given text as the field's hint, which
     * disappears once the user types.
     */
    public void showInputMessage(String message) {
        inputLayout.setVisibility(View.VISIBLE);
        inputView.setHint(message);
    }

    public void showTitleWithMessage(String title, CharSequence message) {
        titleWithMessageLayout.setVisibility(View.VISIBLE);
        titleText.setText(title);
        messageText.setText(message);
    }

    /**
     * Both the hint container and the text view inside it are made visible, since either may start
     * hidden in the layout.
     */
    public void showHintMessage(CharSequence message) {
        hintLayout.setVisibility(View.VISIBLE);
        hintMessageText.setVisibility(View.VISIBLE);
        hintMessageText.setText(message);
    }

    /**
     * Reveals the free-text input section; getInputContent reads its text back.
     */
    public void showInputEvaluate(String title) {
        inputContentLayout.setVisibility(View.VISIBLE);
        inputTitleText.setText(title);
    }

    public void showOnlyOneHintMessage(String message) {
        hintLayout.setVisibility(View.VISIBLE);
        buttonLayout.setVisibility(View.GONE);
        cancelOrderText.setVisibility(View.VISIBLE);
        hintMessageText.setText(message);
    }

    /**
     * Returns the evaluation text trimmed, so input made only of whitespace yields an empty
     * string.
     */
    public String getInputContent() {
        return inputContentEdit.getText().toString().trim();
    }

    public void setCancelNotClicked() {
        ad.setCanceledOnTouchOutside(false);//点击周围dialog不消失
    }

}
