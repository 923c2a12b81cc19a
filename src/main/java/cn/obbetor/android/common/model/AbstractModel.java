/*
 * Base model that keeps a weak set of listeners, answers false to every state query and does
 * nothing on load or cancel. Subclasses override loading and call the protected notify methods to
 * report start, finish or failure. Each notify copies the listener set first, so a listener may
 * add or remove listeners during its own callback.
 */
package cn.obbetor.android.common.model;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * 抽象的模型层类
 */
public class AbstractModel implements IModel {

    /** 模型层监听器列表 */
    protected WeakHashMap<ModelListener, Void> modelListeners = new WeakHashMap<ModelListener, Void>();

    public void addListener(ModelListener listener) {
        // A listener already present is not added twice, since it is the map key; weak keys drop
        // listeners that nothing else holds.
        modelListeners.put(listener, null);
    }

    public void removeListener(ModelListener listener) {
        modelListeners.remove(listener);
    }

    public void removeAllListeners() {
        modelListeners.clear();
    }

    @Override
    public boolean isDataLoaded() {
        // Subclasses must override the state queries to report real state.
        return false;
    }

    @Override
    public boolean isLoadingData() {
        return false;
    }

    @Override
    public boolean isLoadingMoreData() {
        return false;
    }

    @Override
    public boolean isDataOutdated() {
        return false;
    }

    @Override
    public void loadData() {
        // nothing.
    }

    @Override
    public void cancelLoad() {
        // nothing.
    }

    /**
     * 模型开始加载数据的消息通知
     */
    protected void notifyModelStartLoad() {
        // Snapshot of the keys, so changes to the listener set during the loop do not disturb the
        // iteration.
        ArrayList<ModelListener> listeners = new ArrayList<ModelListener>(
                modelListeners.keySet());

        for (ModelListener aListener : listeners) {
            aListener.onModelDidStartLoad(this);
        }
    }

    /**
     * 模型结束加载数据的消息通知
     */
    protected void notifyModelFinishLoad() {
        ArrayList<ModelListener> listeners = new ArrayList<ModelListener>(
                modelListeners.keySet());

        for (ModelListener aListener : listeners) {
            aListener.onModelDidFinishLoad(this);
        }
    }

    /**
     * 模型加载数据失败消息通知
     */
    protected void notifyModelLoadFailed(final Exception error) {
        ArrayList<ModelListener> listeners = new ArrayList<ModelListener>(
                modelListeners.keySet());

        for (ModelListener aListener : listeners) {
            // The error is passed on unchanged, together with this model.
            aListener.onModelDidFailed(this, error);
        }
    }
}
