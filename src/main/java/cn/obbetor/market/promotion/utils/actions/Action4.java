/*
 * Callback that takes four typed arguments through run() and returns nothing.
 */
package cn.obbetor.market.promotion.utils.actions;

public interface Action4<T, T1, T2, T3> {
    void run(T first, T1 second, T2 third, T3 fourth);
}
