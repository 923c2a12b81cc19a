/*
 * Serializable holder for four counters, the response type of the statistical/menber request.
 */
package cn.obbetor.market.promotion.network.api;

import java.io.Serializable;

public class PromoteFourInfo implements Serializable {
    public int numMounth;
    public int Pended;
    public int Pending;
    public int PendFaild;
}
