/*
 * Stand-in for the UpYun block upload SDK, which no registry serves. Bytes sent so far.
 */
package com.upyun.block.api.listener;

public interface LoadingProgressListener {

    void onProgress(long bytesWritten, long totalSize);
}
