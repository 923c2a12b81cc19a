package cn.obbetor.android.common.app;

/**
 * getApiHostUrl is prefixed directly to each API path by BaseRequestFactory.
 */
public interface IAppConfig {
    /**
     * 获得API服务器地址
     * 
     * @return API服务器地址
     */
    String getApiHostUrl();

    /**
     * 获得HTTP请求的超时时长，单位毫秒
     * 
     * @return HTTP请求的超时时长
     */
    int getHttpTimeout();

    /**
     * 获得当前的APP版本名字字符串
     * 
     * @return App版本名
     */
    String getAppVersion();

    /**
     * 获得Android端的SecureKey，表明请求来此
     * 
     * @return Android端SecureKey
     */
    String getSecureKey();

    /**
     * 获得Android端的AppKey，表明请求来此
     * 
     * @return Android端AppKey
     */
    String getAppKey();
}
