/*
 * Stand-in for the UpYun block upload SDK, which no registry serves. The end of an upload: the
 * storage's reply on success, or the error on failure.
 */
package com.upyun.block.api.listener;

public interface LoadingCompleteListener {

    void result(boolean isComplete, String result, String error);
}
