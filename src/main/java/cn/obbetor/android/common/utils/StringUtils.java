/*
 * Declares a utility class with no members.
 */
package cn.obbetor.android.common.utils;

public class StringUtils {

}
