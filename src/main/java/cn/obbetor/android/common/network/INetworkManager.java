package cn.obbetor.android.common.network;

/** 网络管理接口 */
public interface INetworkManager {

    /**
     * 发送请求
     * 
     * @param request 请求实例
     */
    void enqueueRequest(ApiRequest request);

    /**
     * 取消所有请求
     */
    void cancelAllRequest();
}
