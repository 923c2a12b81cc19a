/*
 * True for null or a zero-length string; text of only whitespace counts as non-empty.
 */
package cn.obbetor.market.promotion.utils;

/**
 * 字符串判断
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
