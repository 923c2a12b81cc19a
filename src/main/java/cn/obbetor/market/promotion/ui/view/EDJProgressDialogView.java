/*
 * Forms the body of a loading box: a layout with one title text, optionally given a title at
 * construction or later through setTitle.
 */
package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;

/**
 * 加载框
 */
public class EDJProgressDialogView extends LinearLayout {

	private TextView titleView;
	private String title;

	public EDJProgressDialogView(Context context) {
		this(context,null);
	}

	/**
	 * title is stored before initView runs, so initView can show it; the other constructors leave
	 * it null, and the layout's own text stays.
	 */
	public EDJProgressDialogView(String title,Context context){
		super(context,null);
		this.title = title;
		initView();
	}

	public EDJProgressDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_edj_progress_dialog, this, true);
		titleView = (TextView) findViewById(R.id.tv_title);

		if(!TextUtils.isEmpty(title)){
			titleView.setText(title);
		}
	}

	/**
	 * Unlike the constructor path, this sets the text even when it is null or empty.
	 */
	public void setTitle(String title){
		this.title=title;
		titleView.setText(title);
	}
}
