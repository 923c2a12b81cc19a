package cn.obbetor.android.common.model;

/**
 * 模型数据层的通用接口
 */
public interface IModel {
    /**
     * 是不是已经加载了模型数据
     * 
     * @return 返回布尔值
     */
    boolean isDataLoaded();

    /**
     * 是不是正在加载数据
     * 
     * @return 返回布尔值
     */
    boolean isLoadingData();

    /**
     * 是不是正在加载更多数据, 对于类似分页数据的model而言非常有用
     * 
     * @return 返回布尔值
     */
    boolean isLoadingMoreData();

    /**
     * 当前model包含的数据是不是已经过期.
     * 
     * @return 返回布尔值
     */
    boolean isDataOutdated();

    /**
     * 加载数据
     */
    void loadData();

    /**
     * 取消加载
     */
    void cancelLoad();
}
