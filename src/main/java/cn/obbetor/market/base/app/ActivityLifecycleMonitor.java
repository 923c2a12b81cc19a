/*
 * Keeps a list of live activities and posts each lifecycle step as an EventMessage on a private
 * Guava EventBus, which statistics code subscribes to through the EventRegistry methods. On API 14
 * and above, the constructor registers platform lifecycle callbacks that feed the list and the
 * bus. Below that level, nothing is registered, so the activity must call the onXxx methods
 * itself; those methods do nothing on newer devices, so events are never posted twice. Destroying
 * an activity removes its entry and also drops any entries whose activity has already been
 * collected.
 */
package cn.obbetor.market.base.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import cn.obbetor.statistics.Event;
import cn.obbetor.statistics.EventMessage;
import cn.obbetor.statistics.EventRegistry;

import com.google.common.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

class ActivityLifecycleMonitor implements EventRegistry {
	/**
	 * 用于存储Activity的LinkedList集合
	 */
	LinkedList<WeakReference<Activity>> mActivities = new LinkedList<WeakReference<Activity>>();

	/**
	 * 事件总线,用于发送Activity的生命周期信息
	 */
	private EventBus mEventBus = new EventBus();

	/**
	 * The context is only used to reach the application object for registration. On older devices,
	 * the constructor leaves the monitor passive.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public ActivityLifecycleMonitor(Context context) {
		
		// 在Callback中添加和移除 Activity
		if (hasActivityLifeCircleCallback()) 
		{
			((android.app.Application)context.getApplicationContext()).registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks() {

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					// The list holds weak references, so it never keeps a finished activity in
					// memory; cleared entries are pruned in removeActivity.
					mActivities.add(new WeakReference<Activity>(activity));
					notifyActivityCreated(activity);
                }

				@Override
                public void onActivityStarted(Activity activity) {
                    notifyActivityStarted(activity);
                }

				@Override
                public void onActivityResumed(Activity activity) {
                    notifyActivityResumed(activity);
                }

				@Override
                public void onActivityPaused(Activity activity) {
                    notifyActivityPaused(activity);
                }

				@Override
                public void onActivityStopped(Activity activity) {
                    notifyActivityStopped(activity);
                }

				// Saving instance state is not a tracked step, so no event is posted for it.
				@Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				
				}

				@Override
                public void onActivityDestroyed(Activity activity) {
					// The entry is removed before the event is posted, so a subscriber reading
					// getActivities sees the list without this activity.
					removeActivity(activity);
                    notifyActivityDestroyed(activity);
                }
            });
		}
	}

	@Override
	public void register(Object subscriber) {
		// Subscribers get an EventMessage wrapping an Event whose id names
		// the step, e.g. id.activity.created. Delivery runs on the posting thread.
		mEventBus.register(subscriber);
	}

	@Override
	public void unregister(Object subscriber) {
		mEventBus.unregister(subscriber);
	}

	/**
	 * API 14 is the first level where Application.registerActivityLifecycleCallbacks exists.
	 */
	private boolean hasActivityLifeCircleCallback() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * 移除Activity从集合中，同时清理已被回收的引用
	 */
	final void removeActivity(Activity activity) {
		
		// A single pass removes both the entry for this activity and any cleared entries. For
		// example, [A, cleared, B] with activity A leaves [B]. A duplicate entry for A would also
		// go.
		Iterator<WeakReference<Activity>> iterator = mActivities.iterator();
		
		while (iterator.hasNext())
		{
			WeakReference<Activity> weakReference = iterator.next();
			
			// The match uses identity (==), not equals.
			if (weakReference.get() == null ||weakReference.get() == activity)
			{
				iterator.remove();
			}
		}
	}

	//======================================================================================
	//	提供给使用方法注册Activity的生命周期调用
	//======================================================================================

	void onCreate(Activity activity) {
		// On API 14 and above, the platform callback already added the activity and posted the
		// event, so this branch is skipped there.
		if (!hasActivityLifeCircleCallback()) {
			mActivities.add(new WeakReference<Activity>(activity));
			notifyActivityCreated(activity);
		}
	}

	void onStart(Activity activity) {
		if (!hasActivityLifeCircleCallback()) {
			notifyActivityStarted(activity);
		}
	}

	void onResume(Activity activity) {
		if (!hasActivityLifeCircleCallback()) {
			notifyActivityResumed(activity);
		}
	}

	void onPause(Activity activity) {
		if (!hasActivityLifeCircleCallback()) {
			notifyActivityPaused(activity);
		}
	}

	void onStop(Activity activity) {
		if (!hasActivityLifeCircleCallback()) {
			notifyActivityStopped(activity);
		}
	}

	void onDestroy(Activity activity) {
		if (!hasActivityLifeCircleCallback()) {
			removeActivity(activity);
			notifyActivityDestroyed(activity);
		}
	}

	/**
	 * Each notify method builds a new Event carrying the activity and a fixed step id, then posts
	 * it on the bus; only the id string differs between them.
	 */
	final void notifyActivityCreated(Activity activity) {
		Event event = Event.create().withActivity(activity).withId("id.activity.created");
		mEventBus.post(new EventMessage(event));
	}

	final void notifyActivityStarted(Activity activity) {
		Event event = Event.create().withActivity(activity).withId("id.activity.started");
		mEventBus.post(new EventMessage(event));
	}

	final void notifyActivityResumed(Activity activity) {
		Event event = Event.create().withActivity(activity).withId("id.activity.resumed");
		mEventBus.post(new EventMessage(event));
	}

	final void notifyActivityPaused(Activity activity) {
		Event event = Event.create().withActivity(activity).withId("id.activity.paused");
		mEventBus.post(new EventMessage(event));
	}

	final void notifyActivityStopped(Activity activity) {
		Event event = Event.create().withActivity(activity).withId("id.activity.stopped");
		mEventBus.post(new EventMessage(event));
	}

	final void notifyActivityDestroyed(Activity activity) {
		Event event = Event.create().withActivity(activity).withId("id.activity.destroyed");
		mEventBus.post(new EventMessage(event));
	}

	/**
	 * 退出程序：结束集合中所有仍存活的Activity
	 */
	void finishAll() {
		// Entries are not removed here; each one leaves the list later, when its destroy callback
		// runs removeActivity.
		for (WeakReference<Activity> temp : mActivities) {
			if (temp.get() != null)
				temp.get().finish();
		}
	}

	/**
	 * 获取存储Activity的集合
	 */
	public LinkedList<WeakReference<Activity>> getActivities() {
		// Returns the monitor's own list, not a copy, so changes made by a caller alter what
		// finishAll and removeActivity see.
		return mActivities;
	}
}
