/*
 * Equality that tolerates null: two nulls are equal, and otherwise actual.equals decides.
 */
package cn.obbetor.market.promotion.utils;

/**
 * 对象比较
 */
public class ObjectUtils {

    public static boolean isEquals(Object actual, Object expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }
}
