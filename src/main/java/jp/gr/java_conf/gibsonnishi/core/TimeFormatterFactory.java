/*
 * Supplies TimeFormatter objects for dependency injection. getInstance returns one lazily created
 * factory, and get delegates to newInstance, which builds a new formatter with no arguments on
 * every call.
 */
package jp.gr.java_conf.gibsonnishi.core;

import dagger.internal.Factory;

public final class TimeFormatterFactory implements Factory<TimeFormatter> {
    /**
     * Created on the first getInstance call. The factory holds no state, so one instance serves
     * every caller.
     */
    private static final class SingletonHolder {
        private static final TimeFormatterFactory INSTANCE = new TimeFormatterFactory();
    }

    public static TimeFormatterFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public TimeFormatter get() {
        return newInstance();
    }

    public static TimeFormatter newInstance() {
        return new TimeFormatter();
    }
}
