/*
 * Base error type passed to request listeners; it holds no data of its own.
 */
package cn.obbetor.android.common.network;

public class EDJError extends Exception {
}
