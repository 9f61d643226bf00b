/*
 * Supplies ElapsedTimer objects for dependency injection. getInstance hands out one shared
 * factory, and both get and newInstance build a new timer with no arguments on every call.
 */
package jp.gr.java_conf.gibsonnishi.core;

import dagger.internal.Factory;

public final class ElapsedTimerFactory implements Factory<ElapsedTimer> {
    /**
     * One shared factory is enough because it holds no state. Each get still returns a new
     * ElapsedTimer.
     */
    private static final class SingletonHolder {
        private static final ElapsedTimerFactory INSTANCE = new ElapsedTimerFactory();
    }

    public static ElapsedTimerFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public ElapsedTimer get() {
        return newInstance();
    }

    public static ElapsedTimer newInstance() {
        return new ElapsedTimer();
    }
}
