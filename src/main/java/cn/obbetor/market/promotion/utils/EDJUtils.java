/*
 * Builds a signature from a parameter table: its keys plus a fixed appKey entry are sorted, joined
 * as key=value& pairs, and MD5-hashed.
 */
package cn.obbetor.market.promotion.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class EDJUtils {

    public static String toSortMD5(Hashtable<String, Object> objs) {
        // Added only for signing and removed afterwards, so {b=2, a=1} hashes "a=1&appKey=…&b=2&".
        // A caller's own appKey entry is overwritten and then removed.
        objs.put("appKey", "com.obbetor");
        StringBuilder sb = new StringBuilder();

        ArrayList<String> list = new ArrayList<String>(objs.keySet());

        Collections.sort(list);

        int len = list.size();

        String key = "";
        for (int i = 0; i < len; i++) {
            key = list.get(i);
            sb.append(key).append("=").append(objs.get(key)).append("&");
        }

        objs.remove("appKey");

        return MD5.md5(sb.toString());
    }

}
