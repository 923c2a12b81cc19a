/*
 * Stand-in for the UpYun block upload SDK, which no registry serves. The storage's reply as JSON
 * text: its status code and body.
 */
package com.upyun.block.api.http;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

public class ResponseJson {

    public static String okResposneJsonFormat(int statusCode, Header[] headers, byte[] body) {
        return format(statusCode, body);
    }

    public static String errorResponseJsonFormat(int statusCode, Header[] headers, byte[] body) {
        return format(statusCode, body);
    }

    private static String format(int statusCode, byte[] body) {
        try {
            JSONObject json = new JSONObject();
            json.put("status_code", statusCode);
            json.put("body", body == null ? "" : new String(body, "UTF-8"));
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
