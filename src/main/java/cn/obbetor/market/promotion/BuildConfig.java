package cn.obbetor.market.promotion;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
