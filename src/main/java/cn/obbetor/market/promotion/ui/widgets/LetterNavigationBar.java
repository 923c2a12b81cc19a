/*
 * Draws a vertical index of letters and turns touches on it into letter selections for a listener.
 * onDraw splits the height into equal rows, capped at four times the text height, and stores that
 * row height. dispatchTouchEvent divides the touch y by that height to find the row, records it as
 * the selected index and reports it. The next draw then shows that letter in the larger highlight
 * paint. A lift, a cancel or a touch outside the rows clears the selection and reports a release.
 */
package cn.obbetor.market.promotion.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

public class LetterNavigationBar extends TextView {

    private OnLetterChangedListener listener;
    /**
     * Defaults to 27 entries, a hash sign followed by A to Z; setLetters can replace them.
     */
    private String[] letters = {
            "#",
            "A",
            "B",
            "C",
            "D",
            "E",
            "F",
            "G",
            "H",
            "I",
            "J",
            "K",
            "L",
            "M",
            "N",
            "O",
            "P",
            "Q",
            "R",
            "S",
            "T",
            "U",
            "V",
            "W",
            "X",
            "Y",
            "Z",
    };

    public interface OnLetterChangedListener {
        void onLetterSelected(String letter);

        void onLetterReleased();
    }

    private Paint paint;
    private Paint highlightPaint;

    private int selectedIndex = -1;

    /**
     * Stays 0 until the first draw, which is when touch positions can first be mapped to rows.
     */
    private int itemHeight = 0;

    public LetterNavigationBar(Context context) {
        super(context);
        // This is the TextView's own paint, so initPaints restyles the view's text paint too.
        paint = getPaint();
        highlightPaint = new Paint();
        initPaints();
    }

    public LetterNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = getPaint();
        highlightPaint = new Paint();
        initPaints();
    }

    public LetterNavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = getPaint();
        highlightPaint = new Paint();
        initPaints();
    }

    private void initPaints() {
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setColor(Color.parseColor("#999999"));
        paint.setTextSize(20);

        highlightPaint.setAntiAlias(true);
        highlightPaint.setTypeface(Typeface.DEFAULT_BOLD);
        highlightPaint.setColor(Color.parseColor("#1482c7"));
        highlightPaint.setTextSize(40);
        highlightPaint.setFakeBoldText(true);
    }

    /**
     * Each value is cast to String, so any other element type throws ClassCastException; a null or
     * empty array keeps the current letters.
     */
    public void setLetters(Object[] values) {
        if (values != null && values.length > 0) {
            String[] letters = new String[values.length];
            int index = 0;
            for (Object object : values) {
                letters[index] = (String) object;
                index++;
            }
            synchronized (this.letters) {
                this.letters = letters;
            }
        }
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();

        itemHeight = height / letters.length;

        Rect bounds = new Rect();
        paint.getTextBounds("E", 0, 1, bounds);
        int textHeight = bounds.height();
        int textWidth = bounds.width();

        // Example: a height of 2700 over 27 letters gives rows of 100, but if "E" measures 15
        // pixels high the rows are capped at 60, so the letters fill only the top 1620 pixels.
        if (itemHeight > (textHeight << 2)) {
            itemHeight = textHeight << 2;
        }

        int count = 0;
        for (String letter : letters) {
            if (count == selectedIndex) {
                Rect highlightBounds = new Rect();
                highlightPaint.getTextBounds("E", 0, 1, highlightBounds);
                int highlightWidth = highlightBounds.width();
                // Horizontal centering uses the highlight text width, vertical uses the normal text height.
                canvas.drawText(letter, (width - highlightWidth) >> 1, (itemHeight * count)
                        + ((itemHeight + textHeight) >> 1), highlightPaint);
            } else {
                // The baseline sits half the leftover row space below the row top, which centres
                // the glyph: with rows of 40, text 14 high and count 2 it is 80 + 27 = 107.
                canvas.drawText(letter, (width - textWidth) >> 1, (itemHeight * count)
                        + ((itemHeight + textHeight) >> 1), paint);
            }
            count++;
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final float y = event.getY();
        int pos;
        // Before the first draw, every touch maps to the first letter.
        if (itemHeight == 0) {
            pos = 0;
        } else {
            // The cast truncates toward zero, so a touch up to one row above the top, such as y =
            // -5 with rows of 40, still gives row 0.
            pos = (int) (y / itemHeight);
        }

        if (pos >= 0 && pos < letters.length) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    selectedIndex = pos;
                    if (listener != null) {
                        listener.onLetterSelected(letters[selectedIndex]);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move only notifies when the row changes, while a down always notifies.
                    if (selectedIndex != pos) {
                        selectedIndex = pos;
                        if (listener != null) {
                            listener.onLetterSelected(letters[selectedIndex]);
                        }
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (listener != null) {
                        listener.onLetterReleased();
                    }
                    selectedIndex = -1;
                    break;
            }
        } else {
            selectedIndex = -1;
            if (listener != null) {
                listener.onLetterReleased();
            }
        }
        // Redrawing on every event keeps the highlight in step with selectedIndex.
        invalidate();

        // Returning true keeps the whole gesture on this view.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
