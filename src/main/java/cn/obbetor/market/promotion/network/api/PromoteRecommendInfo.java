/*
 * Element of the recom/list response; shopId is text, coordinates arrive as a Double list and type
 * defaults to -1.
 */
package cn.obbetor.market.promotion.network.api;

import java.io.Serializable;
import java.util.List;

public class PromoteRecommendInfo  implements Serializable{
    public String id;
    public String address;
    public String shopName;
    public String shopId;
    public List<Double> lbs;
    public int type = -1;
    public String tel;
}
