/*
 * Shows an address, an upload time and an upload-status image in a RelativeLayout whose content
 * comes from the layout named in the class annotation. Every constructor runs initView, which maps
 * that layout onto this view. The annotated view fields are assigned nowhere else, so the setters
 * rely on that mapping having bound them. Callers drive everything from outside: they set the
 * texts, toggle the status image's enabled state, start and stop its animation, and handle its
 * clicks.
 */
package cn.obbetor.market.promotion.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obbetor.android.base.viewmapping.ViewMapUtil;
import cn.obbetor.android.base.viewmapping.ViewMapping;
import cn.obbetor.market.promotion.R;

/**
 * 上传位置信息的组件
 */
@ViewMapping(R.layout.view_edj_location)
public class EDJLocationView extends RelativeLayout {


	private Context context;

	public EDJLocationView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public EDJLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public EDJLocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {

		// 加载布局
		View viewlLayout = ViewMapUtil.map(this, LayoutInflater.from(context),
				null);
		// map is given no parent, so the mapped root is attached here; without this nothing would
		// be displayed.
		addView(viewlLayout);
	}

	@ViewMapping(R.id.txt_location_address)
	private TextView addressText;

	public void setAddress(String address) {
		addressText.setText(address);
	}

	@ViewMapping(R.id.txt_upload_time)
	private TextView uploadTimeText;

	public void setUploadTime(String time) {
		uploadTimeText.setText(time);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE, as View.setVisibility does.
	 */
	public void setUploadTimeVisibility(int visibility) {
		uploadTimeText.setVisibility(visibility);
	}

	@ViewMapping(R.id.img_upload_status)
	private ImageView uploadStatusView;

	public void setUploadStatusEnabled(boolean enabled) {
		uploadStatusView.setEnabled(enabled);
	}

	/**
	 * The animation object comes from the caller and keeps running on the image until
	 * clearUploadStatusAnimation is called or it ends.
	 */
	public void startUploadStatusAnimation(Animation animation) {
		uploadStatusView.startAnimation(animation);
	}

	public void clearUploadStatusAnimation() {
		uploadStatusView.clearAnimation();
	}

	/**
	 * Only the status image gets this listener; the other children are not given one here.
	 */
	public void setUploadStatusClickListener(OnClickListener clickListener) {
		uploadStatusView.setOnClickListener(clickListener);
	}
}
