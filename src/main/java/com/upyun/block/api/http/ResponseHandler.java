/*
 * Adapts AsyncHttpClient callbacks to the upload listeners. Success and failure bodies are turned
 * into JSON text by ResponseJson and passed to the completion listener, and byte progress goes to
 * the progress listener.
 */
package com.upyun.block.api.http;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.upyun.block.api.listener.LoadingCompleteListener;
import com.upyun.block.api.listener.LoadingProgressListener;

import org.apache.http.Header;

public class ResponseHandler extends AsyncHttpResponseHandler {
	
	private LoadingCompleteListener loadingCompleteListener;
	private LoadingProgressListener loadingProgressListener;
	
	public ResponseHandler(LoadingCompleteListener loadingCompleteListener, LoadingProgressListener loadingProgressListener) {
		// Binding to the main Looper delivers every callback on the main thread.
		super(Looper.getMainLooper());
		this.loadingCompleteListener = loadingCompleteListener;
		this.loadingProgressListener = loadingProgressListener;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// 获取失败错误格式的JSON数据
		String result = ResponseJson.errorResponseJsonFormat(statusCode, headers, responseBody);
		// The completion listener is called without a null check, so it must not be null; on
		// failure the text comes as the third argument.
		loadingCompleteListener.result(false, null, result);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// 获取成功获取的JSON数据
		String result = ResponseJson.okResposneJsonFormat(statusCode, headers, responseBody);
		// On success the text comes as the second argument and the error argument is null.
		loadingCompleteListener.result(true, result, null);
	}

	@Override
	public void onProgress(int bytesWritten, int totalSize) {
		// Unlike the completion listener, the progress listener may be null.
		if (this.loadingProgressListener != null){
			this.loadingProgressListener.onProgress(bytesWritten, totalSize);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
