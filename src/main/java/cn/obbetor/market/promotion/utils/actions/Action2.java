/*
 * Callback that takes two typed arguments through run() and returns nothing.
 */
package cn.obbetor.market.promotion.utils.actions;

public interface Action2<T, T1> {
    void run(T first, T1 second);
}
