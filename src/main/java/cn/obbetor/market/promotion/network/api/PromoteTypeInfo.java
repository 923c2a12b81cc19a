/*
 * Pairs a type id with its name; element of the pomo/shopType response.
 */
package cn.obbetor.market.promotion.network.api;

import java.io.Serializable;

public class PromoteTypeInfo   implements Serializable {
    public int id;
    public String typeName;

}
