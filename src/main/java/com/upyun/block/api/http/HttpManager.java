/*
 * Wraps one AsyncHttpClient to send form posts, or multipart uploads of an in-memory file. Each
 * request gets a new ResponseHandler that relays progress and the outcome to the given listeners.
 * Timeouts are held by the client, so they apply to every later request on this instance.
 */
package com.upyun.block.api.http;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.upyun.block.api.listener.LoadingCompleteListener;
import com.upyun.block.api.listener.LoadingProgressListener;

import java.io.ByteArrayInputStream;

public class HttpManager {
	
	private AsyncHttpClient client = new AsyncHttpClient();
	
	public HttpManager() {
		// 设置连接超时和请求超时时间
		client.setConnectTimeout(60000);
		client.setResponseTimeout(60000);
	}

    /** 设置连接超时时间 */
    public void setConnectTimeout(int timeout) {
        // Takes seconds: 60 becomes 60000 ms; the same holds for the response timeout.
        client.setConnectTimeout(timeout * 1000);
    }
    
    /** 设置请求超时时间 */
    public void setResponseTimeout(int timeout) {
        client.setResponseTimeout(timeout * 1000);
    }
	
	/**
	 * 以post方式请求
	 * @param url http请求路径
	 * @param params 请求参数
	 */
	public void doPost(String url, RequestParams params, LoadingProgressListener progressListener, LoadingCompleteListener completeListener) {
		ResponseHandler responseHandler = new ResponseHandler(completeListener, progressListener);
		client.post(url, params, responseHandler);
	}
	
	/**
	 * 以multipart/form-data方式上传文件
	 * @param url http请求路径
	 * @param postData 包含请求参数和文件流
	 * @param progressListener 进度监听器
	 * @param completeListener 上传完成回执
	 */
	public void doMutipartPost(String url, PostData postData, LoadingProgressListener progressListener, LoadingCompleteListener completeListener) {
		RequestParams params = new RequestParams(postData.params);
		// The file bytes go as the part named file, with postData.fileName as its name, alongside
		// the params copied from postData.
		params.put("file", new ByteArrayInputStream(postData.data), postData.fileName);
		
		ResponseHandler responseHandler = new ResponseHandler(completeListener, progressListener);
		client.post(url, params, responseHandler);
	}
	
	
}
