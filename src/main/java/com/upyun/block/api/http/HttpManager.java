package com.upyun.block.api.http;

import com.c.a.a.am;
import com.c.a.a.b;
import com.upyun.block.api.listener.LoadingCompleteListener;
import com.upyun.block.api.listener.LoadingProgressListener;

import java.io.ByteArrayInputStream;

public class HttpManager {
	
	private b client = new b();
	
	public HttpManager() {
		// 设置连接超时和请求超时时间
		client.c(60000);
		client.d(60000);
	}

    /** 设置连接超时时间 */
    public void setConnectTimeout(int timeout) {
        // The timeout is given in seconds and converted to milliseconds, so 60 becomes 60000.
        // Values above 2147483 overflow int.
        client.c(timeout * 1000);
    }
    
    /** 设置请求超时时间 */
    public void setResponseTimeout(int timeout) {
        client.d(timeout * 1000);
    }
	
	/**
	 * 以post方式请求
	 * @param url http请求路径
	 * @param params 请求参数
	 */
	public void doPost(String url, am params, LoadingProgressListener progressListener, LoadingCompleteListener completeListener) {
		ResponseHandler responseHander = new ResponseHandler(completeListener, progressListener);
		client.c(url, params, responseHander);
	}
	
	/**
	 * 以multipart/form-data方式上传文件
	 * @param url http请求路径
	 * @param postData 包含请求参数和文件流
	 * @param progressListener 进度监听器
	 * @param completeListener 上传完成回执
	 */
	public void doMutipartPost(String url, PostData postData, LoadingProgressListener progressListener, LoadingCompleteListener completeListener) {
		am params = new am(postData.params);
		// The whole file body is already in memory and is sent under the form field "file" with
		// its original file name.
		params.a("file", new ByteArrayInputStream(postData.data), postData.fileName);
		
		ResponseHandler responseHander = new ResponseHandler(completeListener, progressListener);
		client.c(url, params, responseHander);
	}
	
	
}
