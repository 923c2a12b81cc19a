/*
 * Callback that takes five typed arguments through run() and returns nothing.
 */
package cn.obbetor.market.promotion.utils.actions;

public interface Action5<T, T1, T2, T3, T4> {
    void run(T first, T1 second, T2 third, T3 fourth, T4 fifth);
}
