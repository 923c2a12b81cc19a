/*
 * Draws a filled rectangular tab indicator that slides between equal-width tabs as a pager
 * scrolls. The tab count must be set before the first draw, because the tab width is worked out
 * once from the view width and then kept. setScrollPosition moves the indicator during a swipe,
 * and setPosition places it with no swipe offset.
 */
package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ScrollerTabView extends View {

    private int tabCount;

    private RectF indicatorRect;
    private final Paint paint;

    private int position;
    private float positionOffset;

    private float viewWidth, tabWidth;
    private int indicatorColor;
    private int backgroundColor;
    private int indicatorPadding = 0;

    public ScrollerTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    }

    public void setTabCount(int count) {
        tabCount = count;
    }

    /**
     * This does not call invalidate, so the new position only appears on the next draw.
     */
    public void setPosition(int position) {
        this.position = position;
        this.positionOffset = 0;
    }

    public void setScrollPosition(int position, float positionOffset) {
        // An offset of exactly 0 is ignored here, so a settled page needs setPosition to place the
        // indicator.
        if (positionOffset != 0) {
            this.position = position;
            this.positionOffset = positionOffset;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The width is only measured while tabWidth is still 0, so a later change in view size or
        // tab count does not change the tab width.
        if (tabWidth == 0) {
            viewWidth = getWidth();
            tabWidth = viewWidth / tabCount;
        }

        // Example: position 1, offset 0.5 and tab width 120 give left 180 and right 300; with
        // padding 10 the rectangle spans 190 to 290.
        float left = (position + positionOffset) * tabWidth;
        float right = left + tabWidth;
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        if (indicatorRect == null) {
            indicatorRect = new RectF(left + indicatorPadding, top, right - indicatorPadding, bottom);
        } else
            indicatorRect.set(left + indicatorPadding, top, right - indicatorPadding, bottom);
        paint.setColor(indicatorColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(indicatorRect, 0, 0, paint);

    }

    public void setColors(int indicatorColor, int backgroundColor) {
        this.indicatorColor = indicatorColor;
        this.backgroundColor = backgroundColor;
    }

    public void setIndicatorPadding(int padding) {
        indicatorPadding = padding;
    }

}
