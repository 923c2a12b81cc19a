/*
 * Stand-in for the UpYun block upload SDK, which no registry serves. Sends a file in one
 * multipart post, through the SDK's HttpManager, to <storage>/<bucket>/block; the storage address
 * is the system property upyun.api.url, this machine's stand-in storage unless set.
 */
package com.upyun.block.api.main;

import com.upyun.block.api.http.HttpManager;
import com.upyun.block.api.http.PostData;
import com.upyun.block.api.listener.LoadingCompleteListener;
import com.upyun.block.api.listener.LoadingProgressListener;
import com.upyun.block.api.utils.UpYunUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class UploaderManager {

    private static final String API_URL = System.getProperty("upyun.api.url", "http://127.0.0.1:18080/upyun");
    private static final long EXPIRATION_SECONDS = 60 * 60;

    private final String mBucket;
    private final HttpManager mHttpManager = new HttpManager();

    private UploaderManager(String bucket) {
        mBucket = bucket;
    }

    public static UploaderManager getInstance(String bucket) {
        return new UploaderManager(bucket);
    }

    public void setConnectTimeout(int seconds) {
        mHttpManager.setConnectTimeout(seconds);
    }

    public void setResponseTimeout(int seconds) {
        mHttpManager.setResponseTimeout(seconds);
    }

    /**
     * The upload's parameters: where to save the file, its size and MD5, and the expiry.
     */
    public Map<String, Object> fetchFileInfoDictionaryWith(File file, String savePath) throws IOException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("path", savePath);
        params.put("expiration", System.currentTimeMillis() / 1000 + EXPIRATION_SECONDS);
        params.put("file_size", file.length());
        params.put("file_hash", UpYunUtils.md5(read(file)));
        return params;
    }

    public void upload(String policy, String signature, File file, LoadingProgressListener progressListener,
            LoadingCompleteListener completeListener) throws IOException {
        PostData postData = new PostData();
        postData.data = read(file);
        postData.fileName = file.getName();
        postData.params = new HashMap<String, String>();
        postData.params.put("policy", policy);
        postData.params.put("signature", signature);
        mHttpManager.doMutipartPost(API_URL + "/" + mBucket + "/block", postData, progressListener, completeListener);
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
