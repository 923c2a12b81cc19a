/*
 * Holds a vertical list of EDJMatterView rows in matterContainer, starting with one blank row and
 * adding another each time the add button is clicked. Each row gets a remove listener built with
 * this group and takes the group's enabled flag when created. A chosen matter arrives as a
 * MatterEvent on the app event bus, which the group hears only while attached. The matter is
 * written into the row held in the static currentMatterView, which is then cleared. The query
 * methods walk the rows to build JSON or check their state, and each one casts every container
 * child to EDJMatterView.
 */
package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obbetor.android.base.eventbus.Event;
import cn.obbetor.android.base.eventbus.ThreadType;
import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.core.AppGlobals;
import cn.obbetor.market.promotion.event.data.MatterEvent;
import cn.obbetor.market.promotion.model.matter.MatterData;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 耗材组合的组件
 */
@ViewMapping(R.layout.view_edj_matter_group)
public class EDJMatterViewGroup extends LinearLayout implements View.OnClickListener {

	@ViewMapping(R.id.llayout_matter_group)
	LinearLayout matterContainer;
	@ViewMapping(R.id.txt_matter_add)
	private TextView addButton;

	/**
	 * Read by createMatterView, so rows added after setEnabled(false) also start disabled.
	 */
	boolean enabled = true;
	private Context context;

	public EDJMatterViewGroup(Context context) {

		super(context);
		this.context = context;
		initView();
	}

	public EDJMatterViewGroup(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		// 加载布局
		View viewlLayout = ViewMapUtil.map(this, LayoutInflater.from(context), null);
		addView(viewlLayout);

		addButton.setOnClickListener(this);
		// Guarantees at least one row to fill right after creation.
		if (matterContainer.getChildCount() == 0) {
			addMatterView(null);
		}
	}

	/**
	 * Registered while attached, so a group that is detached and attached again still hears
	 * chosen matters.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		AppGlobals.eventBus.register(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the register call above, so a detached group stops receiving matter events.
		AppGlobals.eventBus.unregister(this);
		super.onDetachedFromWindow();
	}

	/**
	 * 增加一个MatterView
	 */
	private void addMatterView(MatterData matter) {
		EDJMatterView matterView = createMatterView(context, matter);

		matterContainer.addView(matterView);
	}

	/**
	 * 移除一个MatterView
	 */
	private void removeMatterView(View matterView) {
		matterContainer.removeView(matterView);
	}

	/**
	 * 创建一个集成操作能力的MatterView
	 */
	private EDJMatterView createMatterView(Context context, MatterData matter) {
		EDJMatterView result = new EDJMatterView(context);
		result.setMatter(matter);
		result.setCleanClickListener(new MatterRemoveListener(this, result));
		// Uses the group's current flag so a new row matches rows already present.
		result.setEnabled(enabled);

		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_matter_add:
			addMatterView(null);
			break;
		}
	}

	/**
	 * Static, so it is shared by every group instance; it names the row waiting for a chosen
	 * matter and is set through setCurrentMatterView.
	 */
	public static EDJMatterView currentMatterView;

	public static void setCurrentMatterView(EDJMatterView currentMatterView) {
		EDJMatterViewGroup.currentMatterView = currentMatterView;
	}

	/**
	 * Requires currentMatterView to be set; unlike onMatterEvent it neither keeps the old count
	 * nor clears the field.
	 */
	public static void setCurrentMatter(MatterData matter) {
		EDJMatterViewGroup.currentMatterView.setMatter(matter);
	}

	/**
	 * 获取用耗材字符串：JSON表现已填写的耗材
	 */
	public String getMattersJson() {
		JSONArray jsonArray = new JSONArray();
		int count = matterContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			EDJMatterView itemView = (EDJMatterView) matterContainer.getChildAt(i);
			// Rows with no matter, or whose matter is not filled, are left out; with none filled
			// the result is "[]".
			if (itemView.getMatter() != null && itemView.getMatter().isFilled()) {
				jsonArray.put(itemView.getMatter().toJson());
			}
		}

		return jsonArray.toString();
	}

	/**
	 * 是否已经选取了耗材
	 */
	public boolean hasChosenMatter() {
		boolean result = false;
		int count = matterContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			EDJMatterView itemView = (EDJMatterView) matterContainer.getChildAt(i);
			// Stops at the first row whose matter is chosen; with no rows, or only blank rows, the
			// result is false.
			if (itemView.getMatter() != null && itemView.getMatter().isChosen()) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 验证所有填写的耗材是否都合法
	 */
	public boolean allMattersValid() {
		boolean result = true;
		int count = matterContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			EDJMatterView itemView = (EDJMatterView) matterContainer.getChildAt(i);
			// Rows with no matter are skipped, so an all-blank list counts as valid.
			if (itemView.getMatter() != null && !itemView.getMatter().isValid()) {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * 设置多个耗材
	 */
	public void setMatters(ArrayList<MatterData> matters) {
		// A null or empty list leaves the current rows as they are instead of clearing them;
		// otherwise the rows are replaced in list order.
		if (matters != null && matters.size() > 0) {
			matterContainer.removeAllViews();
			for (MatterData matter : matters) {
				addMatterView(matter);
			}
		}
	}
	/**
	 * Does not call the superclass; it hides the add button when disabled and passes the flag to
	 * every current row.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;

		// 设置按钮是否可见
		if (enabled) {
			addButton.setVisibility(VISIBLE);
		} else {
			addButton.setVisibility(GONE);
		}

		setChildrenEnabled(enabled);
	}

	/**
	 * 批量设置子视图的Enabled
	 */
	private void setChildrenEnabled(boolean enabled) {
		int count = matterContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			EDJMatterView itemView = (EDJMatterView) matterContainer.getChildAt(i);
			itemView.setEnabled(enabled);
		}
	}

	/**
	 * Runs on the main thread because it updates views.
	 */
	@Event(runOn = ThreadType.MAIN)
	private void onMatterEvent(MatterEvent event) {
		MatterData matter = event.getData();
		if (matter != null && currentMatterView != null) {
			if (currentMatterView.getMatter() != null) {
				// 继承之前的数量
				int matterCount = currentMatterView.getMatter().count;
				if (matterCount > 0) {
					matter.count = matterCount;
				}
			}

			currentMatterView.setMatter(matter);
		}
		// Cleared even when the event carries no matter, so one selection answers only one row.
		currentMatterView = null;
	}

}
