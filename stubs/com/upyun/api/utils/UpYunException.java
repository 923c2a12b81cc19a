/*
 * Stand-in for the UpYun form upload SDK, which no registry serves. An upload the storage refused
 * or could not be reached for.
 */
package com.upyun.api.utils;

public class UpYunException extends Exception {

    public UpYunException(String message) {
        super(message);
    }
}
