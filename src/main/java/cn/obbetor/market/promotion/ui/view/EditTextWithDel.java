/*
 * An EditText that shows a clear icon at its right end while it holds text, and empties itself
 * when that end is tapped. initView loads the icon and installs a text watcher and a focus
 * listener, both built with this view. updateClearDrawable shows or hides the icon and keeps
 * hasText in step, and onTouchEvent acts only while hasText is true. The filter setters swap in
 * combinations of the TextFilter, SpaceFilter and length filters.
 */
package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.obbetor.market.promotion.R;

public class EditTextWithDel extends EditText {

    private static final String TAG = "EditTextWithDel";

    private Drawable clearDrawable;

    /**
     * True only while the clear icon is shown; it gates the tap-to-clear check.
     */
    boolean hasText;

    InputFilter textFilter;
    InputFilter spaceFilter;

    private Context context;

    public EditTextWithDel(Context context) {

        super(context);
        // Each constructor creates its own filter instances, bound to this view, before initView
        // runs.
        textFilter = new TextFilter(this);
        spaceFilter = new SpaceFilter(this);
        this.context = context;
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        textFilter = new TextFilter(this);
        spaceFilter = new SpaceFilter(this);
        this.context = context;
        initView();
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {

        super(context, attrs);
        textFilter = new TextFilter(this);
        spaceFilter = new SpaceFilter(this);
        this.context = context;
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {

        clearDrawable = context.getResources().getDrawable(R.drawable.delete_icon_login);

        addTextChangedListener(new ClearIconTextWatcher(this));

        setOnFocusChangeListener(new FocusChangeListener(this));
    }

    /**
     * 手动控制清除ICON显示和隐藏
     */
    final void updateClearDrawable() {

        // A length below 1 means empty text, so the icon is removed and cannot be tapped.
        if (length() < 1) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            hasText = false;
        } else {
            setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
            hasText = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (clearDrawable != null && hasText) {

            // 抬起的动作
            if (event.getAction() == MotionEvent.ACTION_UP) {

                // Raw coordinates are screen-relative; they are compared with the global visible
                // rectangle below.
                int eventX = (int) event.getRawX();
                int eventY = (int) event.getRawY();

                Log.e(TAG, "eventX = " + eventX + "; eventY = " + eventY);

                Rect rect = new Rect();
                getGlobalVisibleRect(rect);

                // The hit zone is the rightmost 100 pixels. With a visible rect ending at x =
                // 1080, a tap with x from 980 to 1079 that lies within the height clears the text.
                rect.left = rect.right - 100;
                if (rect.contains(eventX, eventY)) {
                    setText("");
                }
            }
        }
        // The event always goes on to EditText, so normal touch handling still runs after a clear.
        return super.onTouchEvent(event);
    }



    @Override
    protected void finalize() throws Throwable {

        super.finalize();
    }


    /**
     * 给属性设置一个去除空格的Filter
     */
    public void setNoSpaceFilter(Boolean isContainSpace) {

        // setFilters replaces the whole filter array, so any earlier filter, including a max
        // length from XML, is dropped. Passing false changes nothing, and the argument must not be
        // null.
        if (isContainSpace) {
            setFilters(new InputFilter[] {spaceFilter});
        }
    }

    /**
     * 给属性设置一个去除空格的Filter +最大长度
     */
    public void setNoSpaceLengthFilter(Boolean isContainSpace, int lengthMax) {

        if (isContainSpace) {
            setFilters(new InputFilter[] {spaceFilter,new InputFilter.LengthFilter(lengthMax)});
        }
    }


    public void setLengthFilter(int lengthMax) {

        // Like the other setters this replaces every existing filter; the length filter caps the
        // text at lengthMax characters.
        setFilters(new InputFilter[] {textFilter, new InputFilter.LengthFilter(lengthMax)});
    }

    public void setTextFilter() {

        setFilters(new InputFilter[] {textFilter});
    }

    public void setMaxLengthFilter(int lengthMax) {
        setFilters(new InputFilter[] {new InputFilter.LengthFilter(lengthMax)});
    }

    public void moveCursorToEnd() {

        setSelection(length());
    }

    /**
     * Hides the icon and resets hasText even if text remains, so a tap on the right end no longer
     * clears until updateClearDrawable runs again.
     */
    @Override
    public void clearFocus() {

        super.clearFocus();

        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        hasText = false;
    }

    /**
     * Leading and trailing whitespace is removed from the returned string; the field's own text is
     * unchanged.
     */
    public String getTrimmedText() {

        return getText().toString().trim();
    }
}
