/*
 * Placeholder view made of an icon and a title line inside a body container, shown in place of
 * content. The constructor inflates the layout and looks up the child views, then applies
 * attributes from XML. Those attributes are icon, background, title, text colour and top margin.
 * Callers can replace the title or icon later through the setters. Each setter ignores an empty or
 * zero argument, except setNetworkError.
 */
package cn.obbetor.market.promotion.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.utils.SizeUtils;

/**
 * 加载失败页面
 */
public class EDJEmptyView extends LinearLayout {
    /**
     * Set by both constructors; the shown code never reads it.
     */
    private Context mContext;

    private View viewBodyContainer;
    private ImageView imgIcon;
    private TextView tvTitle;

    private int iconResource;
    /**
     * Holds a packed ARGB int once resolved, and falls back to colour c666 when it stays 0.
     */
    private int textColor = 0;//0表示未设置颜色
    private int backgroundResource;
    private String title;

    /**
     * Inflation and the findViewById lookups must come before initWithAttributes, because that
     * method writes to tvTitle, imgIcon and viewBodyContainer.
     */
    public EDJEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_edj_empty_view, this, true);
        this.viewBodyContainer = findViewById(R.id.view_body_container);
        this.imgIcon = (ImageView) findViewById(R.id.img_empty_icon);
        this.tvTitle = (TextView) findViewById(R.id.tv_empty_title);
        initWithAttributes(context, attrs);
    }

    public EDJEmptyView(Context context) {
        this(context, null);
        this.mContext = context;
    }

    /**
     * Attributes are read with a null namespace, so only unprefixed XML attributes such as
     * image="..." or title="..." are picked up. A resource reference takes priority over a literal
     * value for the title and the text colour.
     */
    private void initWithAttributes(Context context, AttributeSet attrs) {
        // Built in code, the view has no attributes; its title takes the default colour.
        if (attrs == null) {
            tvTitle.setTextColor(context.getResources().getColor(R.color.c666));
            return;
        }
        // Zero means the attribute is absent, and in that case the icon and the background are
        // left as the layout defines them.
        this.iconResource = attrs.getAttributeResourceValue(null, "image", 0);
        this.backgroundResource = attrs.getAttributeResourceValue(null, "background", 0);


        if(backgroundResource!=0){
            setBackgroundResource(backgroundResource);
        }


        int titleResource = attrs.getAttributeResourceValue(null, "title", 0);
        if (titleResource != 0) {
            this.title = context.getString(titleResource);
        } else {
            this.title = attrs.getAttributeValue(null, "title");
        }

        // textColor Attributes
        int textColorResource = attrs.getAttributeResourceValue(null, "textColor", 0);
        if (textColorResource != 0) {
            this.textColor = context.getResources().getColor(textColorResource);
        } else {
            String textColorStr = attrs.getAttributeValue(null, "textColor");

            // Only a literal of the form '#' followed by hex digits is parsed; any other text
            // leaves textColor at 0.
            if (!TextUtils.isEmpty(textColorStr) &&
                    textColorStr.matches("^#[0-9A-Fa-f]+$")) {
                textColorStr = textColorStr.substring(1);    //去掉头部'#'号
                // Parsed as a long, so an eight-digit colour with its alpha byte does not overflow.
                this.textColor = (int) Long.parseLong(textColorStr, 16);
                // A six-digit colour has no alpha byte, so it is forced opaque. For example,
                // "#336699" becomes 0x336699 and then 0xff336699. An eight-digit value keeps its
                // own alpha.
                if (textColorStr.length() == 6) {
                    this.textColor = (0xff000000 | this.textColor);
                }
            }
        }
        // The value is in dp and converted to pixels. The cast requires the container's layout
        // params to be FrameLayout.LayoutParams.
        int marginTop = attrs.getAttributeIntValue(null, "marginTop", 0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewBodyContainer.getLayoutParams();
        layoutParams.topMargin = SizeUtils.dp2px(getContext(), marginTop);
        viewBodyContainer.setLayoutParams(layoutParams);

        // A colour that is absent or not parsable resolves to the default c666 here, before it is
        // applied to the title.
        if (this.textColor == 0) {
            this.textColor = context.getResources().getColor(R.color.c666);
        }
        if (textColor != 0) {
            tvTitle.setTextColor(textColor);
        }

        if (iconResource != 0) {
            imgIcon.setImageResource(iconResource);
        }
        // The title from the layout is kept when the attribute gives no text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
    }

    /**
     * Only changes the displayed text and leaves the title field as it was, unlike setTitle(int),
     * which stores the resolved string as well.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title))
            return;
        this.tvTitle.setText(title);
    }

    public void setTitle(int titleResource) {
        if (titleResource == 0) {
            return;
        }
        this.title = getContext().getResources().getString(titleResource);
        this.tvTitle.setText(this.title);
    }

    public void setIconResource(int iconResource) {
        if (iconResource == 0)
            return;
        this.imgIcon.setImageResource(iconResource);
    }


    /**
     * Sets the text without the empty check used by setTitle, so an empty string clears the title.
     * Any exception is printed and swallowed.
     */
    public void setNetworkError(String networkError){
        try {
            tvTitle.setText(networkError);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
