/*
 * Declares what an activity hands to its delegate: setting the content view in the same three
 * forms Android's Activity offers, and the six lifecycle steps from create to destroy.
 */
package cn.obbetor.market.base.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

interface ActivityDelegate {

	void setContentView(int layoutResID);

	void setContentView(View view);

	void setContentView(View view, ViewGroup.LayoutParams params);

	//==============================================================================================
	//	onXXX回调
	//==============================================================================================

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();
}
