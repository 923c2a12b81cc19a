/*
 * Factory for activity delegates; each call returns a new DefaultActivityDelegate bound to the
 * given activity.
 */
package cn.obbetor.market.base.app;

/**
 * 用于生成辅助Activity的类
 */
final class ActivityDelegates {

	private ActivityDelegates() {
	}

	public static ActivityDelegate create(Activity activity) {
		return new DefaultActivityDelegate(activity);
	}
}
