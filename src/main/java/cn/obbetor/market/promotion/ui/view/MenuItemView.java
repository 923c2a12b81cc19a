/*
 * Builds a list-style menu row. On creation it adds the layout produced by ViewMapUtil.map for
 * this class as a full-width child. setData then fills the icon, name, value, optional right icon
 * and click handler from a MenuItemData. setData works through the annotated fields, so it relies
 * on init having run the mapping in the constructor.
 */
package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.model.menu.MenuItemData;

@ViewMapping(R.layout.view_menu_item)
public class MenuItemView extends LinearLayout {
    @ViewMapping(R.id.img_icon)
    private ImageView iconImage;
    @ViewMapping(R.id.txt_tip_name)
    private TextView tipName;
    @ViewMapping(R.id.txt_tip_value)
    private TextView tipValue;
    @ViewMapping(R.id.img_right)
    private ImageView rightImage;
    @ViewMapping(R.id.llayout_menu)
    private LinearLayout menuLayout;
    private Context context;


    public MenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public MenuItemView(Context context) {
        this(context, null);
    }

    private void init() {
        // The row's child matches the parent's width and gets a fixed height of 96 pixels, centred
        // vertically.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 96);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        final View itemView = ViewMapUtil.map(this, LayoutInflater.from(context), null);
        addView(itemView, layoutParams);
    }

    public void setData(MenuItemData menuItemData) {
        if (null == menuItemData) {
            return;
        }
        tipName.setText(menuItemData.name);
        tipValue.setText(menuItemData.value);
        iconImage.setImageResource(menuItemData.iconResId);
        // A right icon id of 0 or less keeps whatever image the layout already shows.
        if (menuItemData.rightIconResId > 0) {
            rightImage.setImageResource(menuItemData.rightIconResId);
        }

        // With no listener, the row keeps any listener set by an earlier call.
        if (null != menuItemData.onClickListener) {
            menuLayout.setOnClickListener(menuItemData.onClickListener);
        }
    }
}
