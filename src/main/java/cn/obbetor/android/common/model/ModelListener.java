/*
 * Callbacks a model fires when it starts, finishes or fails loading; each one passes the model
 * itself.
 */
package cn.obbetor.android.common.model;

/**
 * 模型数据层消息监听器
 */
public interface ModelListener {
    public void onModelDidStartLoad(final IModel model);

    public void onModelDidFinishLoad(final IModel model);

    public void onModelDidFailed(final IModel model, final Exception error);
}
