package cn.obbetor.android.common.model;

import cn.obbetor.android.common.network.ApiRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页数据加载模型
 * 
 */
public abstract class PageRequestModel<T> extends HttpRequestModel {

    public interface PageRequestModelListener<T> extends ModelListener {
        /**
         * 服务器返回数据
         * 
         * @param pageNumber 页面
         * @param objects 对象
         * @param hasNextPage 是否有下一页（有可能）
         */
        void onModelDidLoadPage(int pageNumber, final List<T> objects, boolean hasNextPage);
    }

    private boolean mHasMoreData = false;
    private ArrayList<T> mObjects;
    private int mCurrentPage;
    private int mPageSize;

    public PageRequestModel(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    protected ApiRequest onCreateLoadDataRequest() {
        // loadData always requests page index 0.
        return createRequest(0, mPageSize);
    }

    /**
     * 加载下一页数据
     */
    public void loadNextPage() {

    }

    @Override
    protected void onLoadSuccess(Object data) {
        List<T> objects = objectsFromResponse(data);

        // A full page implies more data. With pageSize 20, 20 objects gives true and 19 gives
        // false. A pageSize of 0 always gives true.
        mHasMoreData = objects.size() >= mPageSize;
        notifyDidLoadPageObjects(0, objects, mHasMoreData);
    }

    /**
     * 请求成功。
     * 
     * @param pageNumber 页码
     * @param objects 对象
     * @param hasNextPage 是否有下一页
     */
    protected void notifyDidLoadPageObjects(int pageNumber, List<T> objects, boolean hasNextPage) {

    }

    protected abstract List<T> objectsFromResponse(Object data);

    protected abstract ApiRequest createRequest(int page, int pageSize);
}
