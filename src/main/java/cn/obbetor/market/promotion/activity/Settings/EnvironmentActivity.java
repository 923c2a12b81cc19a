/*
 * Lets the user choose which API base address to store: tapping the online or the test row writes
 * that string resource under "environment_url" in the "environment_setting" preferences, shows a
 * toast and closes the screen. initView must run before any click can arrive, since it both
 * attaches the listeners and opens the preferences that onClick writes to.
 */
package cn.obbetor.market.promotion.activity.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.base.BaseActivity;
import cn.obbetor.market.promotion.utils.ViewUtils;

public class EnvironmentActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_environment_online;
	private TextView tv_environment_test;

	private SharedPreferences sp;

	private static final String ENVIRONMENT_SETTING = "environment_setting";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopTopic("设置测试环境");
		setView(R.layout.activity_environment);
		initView();
	}

	private void initView() {
		tv_environment_online = (TextView) findViewById(R.id.tv_environment_online);
		tv_environment_test = (TextView) findViewById(R.id.tv_environment_test);

		tv_environment_online.setOnClickListener(this);
		tv_environment_test.setOnClickListener(this);

		sp = mApp.getSharedPreferences(ENVIRONMENT_SETTING, MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_environment_online:
			// commit finishes the write before finish is called, so the choice is stored when the
			// screen closes. Both rows use the same key, so each choice replaces the one before.
			sp.edit()
					.putString("environment_url",
							getString(R.string.api_online_url)).commit();
			ViewUtils.showOnlyMessageToast(mApp, "保存成功");
			finish();

			break;
		case R.id.tv_environment_test:
			sp.edit().putString("environment_url",
					getString(R.string.api_test_url)).commit();
			ViewUtils.showOnlyMessageToast(mApp, "保存成功");
			finish();
			break;

		// Any other view id leaves the preferences unchanged and keeps the screen open.
		default:
			break;
		}
	}

}
