/*
 * Holds one shared constant, a key string for saving the version.
 */
package cn.obbetor.market.promotion.constant;

public class EDJConstant {

    //版本号保存key
    public final static String VERSION_SAVE_KEY = "VERSION_SAVE_KEY";

}
