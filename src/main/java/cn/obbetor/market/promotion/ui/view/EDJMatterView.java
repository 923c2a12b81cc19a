/*
 * Edits one consumable row made of a clickable choose text, a count input with a unit label, and a
 * clean icon. The row's data is the MatterData held in matter: setMatter stores it, and
 * refreshViews copies its name, unit and count into the views, while a null matter blanks them.
 * Watching the count input and handling clicks on the choose text are handed to helper listeners
 * built with this view. The clean icon's listener is supplied by the owner.
 */
package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.model.matter.MatterData;

/**
 * 耗材的信息
 */
@ViewMapping(R.layout.view_edj_matter)
public class EDJMatterView extends LinearLayout {

	@ViewMapping(R.id.txt_matter_choose)
	private TextView chooseText;
	@ViewMapping(R.id.edt_matter_count)
	EditText countInput;
	@ViewMapping(R.id.txt_tip_unit)
	private TextView unitText;
	@ViewMapping(R.id.img_clean)
	private ImageView cleanIcon;

	Context context;
	MatterData matter;  // 要展示的数据
	boolean enabled = true;   //是否可编辑

	public EDJMatterView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public EDJMatterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 加载布局
		View view = ViewMapUtil.map(this, LayoutInflater.from(context), null);
		addView(view);

		// matter is still null here, so the row starts blank.
		refreshViews();

		// Added after the first refresh, so the initial blanking does not reach the watcher; the
		// setText calls made by later setMatter refreshes do.
		countInput.addTextChangedListener(new MatterCountWatcher(this));

		chooseText.setOnClickListener(new MatterChooseClickListener(this));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * 刷新显示内容
	 */
	private void refreshViews() {
		if (matter != null) {
			chooseText.setText(matter.name);
			unitText.setText(matter.getUnit());
			// A count of 0 is shown as an empty input rather than "0".
			countInput.setText(matter.count == 0 ? "" : String.valueOf(matter.count));
			countInput.requestFocus();
		} else {
			chooseText.setText("");
			unitText.setText("");
			countInput.setText("");
			countInput.clearFocus();
		}

		// 若没有填写单位
		if (TextUtils.isEmpty(unitText.getText())) {
			unitText.setVisibility(GONE);
		} else {
			unitText.setVisibility(VISIBLE);
		}
	}

	/**
	 * 设置清除点击监听器
	 */
	public void setCleanClickListener(OnClickListener clickListener) {
		cleanIcon.setOnClickListener(clickListener);
	}

	public MatterData getMatter() {
		return matter;
	}

	public void setMatter(MatterData matter) {
		this.matter = matter;
		refreshViews();
	}

	/**
	 * Only drops the reference; the shown texts stay until the next setMatter.
	 */
	public void clearMatter() {
		this.matter = null;
	}

	/**
	 * Does not call the superclass, so this view's own enabled flag is untouched and the choose
	 * text stays clickable. INVISIBLE keeps the icon's space, so the row does not shift.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		cleanIcon.setVisibility(enabled ? VISIBLE : INVISIBLE);
		countInput.setEnabled(enabled);
	}
}
