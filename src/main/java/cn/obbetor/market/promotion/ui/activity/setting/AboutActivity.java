/*
 * Shows the about screen: a back button, a fixed title and the activity_about layout.
 */
package cn.obbetor.market.promotion.ui.activity.setting;

import android.os.Bundle;

import cn.obbetor.market.promotion.R;
import cn.obbetor.market.promotion.ui.activity.BaseActivity;

public class AboutActivity extends BaseActivity{

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setLeftButtonBackground(R.drawable.tool_bar_back_icon);
    leftButton.setOnClickListener(new AboutBackListener(this));
    setTitle("关于");
    setContentLayout(R.layout.activity_about);
  }
}
