/*
 * Stand-in for the UpYun block upload SDK, which no registry serves. The policy is the upload's
 * parameters as Base64 JSON; the signature is the MD5 of the sorted key-value pairs followed by the
 * bucket's secret.
 */
package com.upyun.block.api.utils;

import android.util.Base64;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class UpYunUtils {

    public static String getPolicy(Map<String, Object> params) {
        try {
            return Base64.encodeToString(new JSONObject(params).toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getSignature(Map<String, Object> params, String secret) {
        StringBuilder source = new StringBuilder();
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            source.append(entry.getKey()).append(entry.getValue());
        }
        try {
            return md5(source.append(secret).toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
