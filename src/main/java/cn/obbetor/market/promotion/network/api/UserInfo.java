/*
 * Serializable login result returned by the user/login request.
 */
package cn.obbetor.market.promotion.network.api;

import java.io.Serializable;

public class UserInfo  implements Serializable {
    public String tel;
    public long pid;
    public String name;
    public int city_id;
}
