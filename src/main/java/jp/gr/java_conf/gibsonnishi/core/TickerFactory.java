/*
 * Supplies Ticker objects for dependency injection. The shared factory from getInstance needs no
 * providers, and every call to get or newInstance builds a new Ticker.
 */
package jp.gr.java_conf.gibsonnishi.core;

import dagger.internal.Factory;

public final class TickerFactory implements Factory<Ticker> {
    /**
     * One shared factory is enough because it has no dependencies. Each get still returns a new
     * Ticker.
     */
    private static final class SingletonHolder {
        private static final TickerFactory INSTANCE = new TickerFactory();
    }

    public static TickerFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public Ticker get() {
        return newInstance();
    }

    public static Ticker newInstance() {
        return new Ticker();
    }
}
