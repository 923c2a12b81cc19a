/*
 * Serializable summary of one promotion, used as the element type of the pomo/list array request
 * in RequestFactory.
 */
package cn.obbetor.market.promotion.network.api;

import java.io.Serializable;

public class PromoteInfo implements Serializable {
    public int id = 0;
    public String address;
    public String time;
    public String time_changed;
    public String msg;
    public int shop_id;
    public String shop_name;
    public long pid;
    public int city_id;
    public int statue;
    public int checkStatus;
    public String tel;
}
