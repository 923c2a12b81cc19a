/*
 * Callback that takes three typed arguments through run() and returns nothing.
 */
package cn.obbetor.market.promotion.utils.actions;

public interface Action3<T, T1, T2> {
    void run(T first, T1 second, T2 third);
}
