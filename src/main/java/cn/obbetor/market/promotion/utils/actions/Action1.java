/*
 * Callback that takes one typed argument through run() and returns nothing.
 */
package cn.obbetor.market.promotion.utils.actions;

public interface Action1<T> {
    void run(T first);
}
