/*
 * Adapts activity lifecycle callbacks into calls on the app-wide Application, which hands each
 * step to its ActivityLifecycleMonitor. Subclasses still have to supply the three setContentView
 * forms. The cast in each method assumes that the running application object is this package's
 * Application or a subclass of it; otherwise it throws ClassCastException.
 */
package cn.obbetor.market.base.app;

import android.os.Bundle;

abstract class AbstractActivityDelegate implements ActivityDelegate {

	protected Activity mActivity;

	public AbstractActivityDelegate(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * Each method must be called from the matching activity callback. Below API 14 these calls are
	 * the only way the monitor learns of activities.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		((Application) mActivity.getApplication()).dispatchActivityCreated(mActivity);
	}

	@Override
	public void onStart() {
		((Application) mActivity.getApplication()).dispatchActivityStarted(mActivity);
	}

	@Override
	public void onResume() {
		((Application) mActivity.getApplication()).dispatchActivityResumed(mActivity);
	}

	@Override
	public void onPause() {
		((Application) mActivity.getApplication()).dispatchActivityPaused(mActivity);
	}

	@Override
	public void onStop() {
		((Application) mActivity.getApplication()).dispatchActivityStopped(mActivity);
	}

	@Override
	public void onDestroy() {
		((Application) mActivity.getApplication()).dispatchActivityDestroyed(mActivity);
	}
}
