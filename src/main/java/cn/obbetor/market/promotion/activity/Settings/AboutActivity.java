/*
 * Sets the title "关于" through the base activity and hands it the activity_about layout; the screen
 * has no other behaviour.
 */
package cn.obbetor.market.promotion.activity.Settings;

import android.os.Bundle;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.base.BaseActivity;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTopic("关于");
		setView(R.layout.activity_about);
	}

}
