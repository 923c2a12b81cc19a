/*
 * Shows an empty-state panel made of an icon and a title, inflated from a fixed layout into this
 * LinearLayout. Both constructors end in the two-argument one. That constructor inflates the
 * layout, looks up the child views and then reads the un-namespaced XML attributes image,
 * background, title, textColor and marginTop in applyAttributes. After construction, the public
 * methods here change only the title text or the icon; none of them touches the colour or the top
 * margin.
 */
package cn.obbetor.market.promotion.ui.view;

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
import cn.obbetor.market.promotion.util.DensityUtil;

/**
 * 空状态提示View：图标＋标题文字
 */
public class EDJEmptyView extends LinearLayout {
	/**
	 * Holds the title read from XML or set through setTitleRes; setTitle and setTitleText change
	 * only the shown text, not this field.
	 */
	private String title;
	private int imageRes;
	/**
	 * Stays 0 while no colour is found; 0 counts as unset and is later replaced by the c666
	 * colour.
	 */
	private int textColor = 0;
	private int backgroundRes;
	private View bodyContainer;
	private FrameLayout emptyLayout;
	private ImageView iconView;
	private TextView titleView;
	private Context context;

	public EDJEmptyView(Context context) {
		this(context, null);
		this.context = context;
	}

	public EDJEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflated with attachToRoot true, so the layout's views become children of this view and
		// the findViewById calls below can reach them.
		LayoutInflater.from(context).inflate(R.layout.view_edj_empty_view, this, true);
		emptyLayout = (FrameLayout) findViewById(R.id.layout_empty);
		bodyContainer = findViewById(R.id.view_body_container);
		iconView = (ImageView) findViewById(R.id.img_empty_icon);
		titleView = (TextView) findViewById(R.id.tv_empty_title);

		applyAttributes(context, attrs);
	}

	/**
	 * 初始化属性
	 */
	private void applyAttributes(Context context, AttributeSet attrs) {
		// Built in code, the view has no attributes; its title takes the default colour.
		if (attrs == null) {
			titleView.setTextColor(context.getResources().getColor(R.color.c666));
			return;
		}
		// A null namespace matches attributes written without a prefix; 0 means the attribute is
		// absent or is not a resource reference.
		imageRes = attrs.getAttributeResourceValue(null, "image", 0);
		backgroundRes = attrs.getAttributeResourceValue(null, "background", 0);
		if(backgroundRes != 0){
			setBackgroundResource(backgroundRes);
		}

		// 首先尝试取字符串资源属性
		int titleRes = attrs.getAttributeResourceValue(null, "title", 0);
		// A resource reference wins; otherwise the literal string is used, which is null when
		// title is absent.
		if (titleRes != 0) {
			title = context.getString(titleRes);
		} else {
			title = attrs.getAttributeValue(null, "title");
		}

		// 首先尝试取颜色资源属性
		int textColorRes = attrs.getAttributeResourceValue(null, "textColor", 0);
		if (textColorRes != 0) {
			textColor = context.getResources().getColor(textColorRes);
		} else {
			// 尝试读取普通颜色值
			String textColorString = attrs.getAttributeValue(null, "textColor");
			// Only a '#' followed by hex digits is accepted; anything else leaves textColor at 0,
			// so it falls back to the default below.
			if (!TextUtils.isEmpty(textColorString) && textColorString.matches("^#[0-9A-Fa-f]+$")) {
				textColorString = textColorString.substring(1);
				// 以long解析，使带透明度的8位颜色值不会溢出
				textColor = (int) Long.parseLong(textColorString, 16);
				// Six digits carry no alpha, so full opacity is added: #FF0000 parses to
				// 0x00FF0000 and becomes 0xFFFF0000. Eight digits keep their own alpha: #80FF0000
				// parses to 0x80FF0000 as a long, and the int cast keeps the same bits.
				if (textColorString.length() == 6) {
					textColor += 0xff000000;
				}
			}
		}

		// 滚动框距顶部距离
		int marginTop = attrs.getAttributeIntValue(null, "marginTop", 0);
		// The cast requires bodyContainer's parent in the layout to be a FrameLayout. The top
		// margin is written even when marginTop is absent, using 0 dp.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bodyContainer.getLayoutParams();
		params.topMargin = DensityUtil.dip2px(getContext(),marginTop);
		bodyContainer.setLayoutParams(params);

		// A colour that parses to exactly 0, such as #00000000, cannot be told from unset and also
		// gets the default.
		if(textColor ==0){
			textColor = context.getResources().getColor(R.color.c666);
		}

		if (textColor != 0) {
			titleView.setTextColor(textColor);
		}

		if (imageRes != 0) {
			iconView.setImageResource(imageRes);
		}

		// An absent or empty title keeps whatever text the layout gives the title view.
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}

	}

	/**
	 * Null or empty titles are ignored; use setTitleText to show an empty text.
	 */
	public void setTitle(String title) {
		if (!TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
	}

	/**
	 * A zero id is ignored; otherwise the string is stored in title and shown.
	 */
	public void setTitleRes(int titleRes){
		if(titleRes !=0){
			title =  getContext().getResources().getString(titleRes);
			titleView.setText(title);
		}
	}

	public void setIconRes(int iconRes){
		if(iconRes !=0){
			iconView.setImageResource(iconRes);
		}
	}


	/**
	 * 设置文字
	 */
	public void setTitleText(String text){
		try{
			titleView.setText(text);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 获取整个布局
	 */
	public View getEmptyLayout(){
		// Returns the FrameLayout found in the inflated layout, not this view itself.
		return emptyLayout;
	}
}
