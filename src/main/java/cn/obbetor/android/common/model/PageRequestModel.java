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
    /** The page the request under way asks for. */
    private int mLoadingPage;

    public PageRequestModel(int pageSize) {
        mPageSize = pageSize;
    }

    @Override
    protected ApiRequest onCreateLoadDataRequest() {
        // loadData requests page index 0, loadNextPage the page after the last one loaded.
        return createRequest(mLoadingPage, mPageSize);
    }

    @Override
    public void loadData() {
        mLoadingPage = 0;
        super.loadData();
    }

    /**
     * 加载下一页数据
     */
    public void loadNextPage() {
        mLoadingPage = mCurrentPage + 1;
        super.loadData();
    }

    @Override
    protected void onLoadSuccess(Object data) {
        List<T> objects = objectsFromResponse(data);

        // A full page implies more data. With pageSize 20, 20 objects gives true and 19 gives
        // false. A pageSize of 0 always gives true.
        mHasMoreData = objects.size() >= mPageSize;
        mCurrentPage = mLoadingPage;
        // The request is cleared and the finish reported before the page is handed on, so a page
        // listener may ask for the next page at once.
        super.onLoadSuccess(data);
        notifyDidLoadPageObjects(mCurrentPage, objects, mHasMoreData);
    }

    /**
     * 请求成功。
     * 
     * @param pageNumber 页码
     * @param objects 对象
     * @param hasNextPage 是否有下一页
     */
    @SuppressWarnings("unchecked")
    protected void notifyDidLoadPageObjects(int pageNumber, List<T> objects, boolean hasNextPage) {
        for (ModelListener listener : new ArrayList<ModelListener>(modelListeners.keySet())) {
            if (listener instanceof PageRequestModelListener) {
                ((PageRequestModelListener<T>) listener).onModelDidLoadPage(pageNumber, objects, hasNextPage);
            }
        }
    }

    protected abstract List<T> objectsFromResponse(Object data);

    protected abstract ApiRequest createRequest(int page, int pageSize);
}
