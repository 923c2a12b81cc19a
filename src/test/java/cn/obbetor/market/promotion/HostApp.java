/*
 * Keeps all of EDJApp's start-up unchanged; only onTerminate is overridden, with an empty body.
 */
package cn.obbetor.market.promotion;

import cn.obbetor.market.promotion.app.EDJApp;

/**
 * The program's application as Robolectric hosts it. Robolectric calls onTerminate after each
 * test, which a device never does; EDJApp's ends the process there, so the host leaves it out.
 */
public class HostApp extends EDJApp {

    @Override
    public void onTerminate() {
    }
}
