/*
 * Stand-in for the UpYun block upload SDK, which no registry serves. A file and the form fields
 * sent with it.
 */
package com.upyun.block.api.http;

import java.util.Map;

public class PostData {

    public byte[] data;
    public Map<String, String> params;
    public String fileName;
}
