/*
 * Supplies WaveHeaderWriter objects from no inputs. getInstance returns the one factory kept in
 * the nested holder, which the JVM initialises on first access, and get() delegates to the static
 * newInstance, which calls the writer's no-argument constructor.
 */
package jp.gr.java_conf.gibsonnishi.di.presenter;

import dagger.internal.Factory;

public final class WaveHeaderWriterFactory implements Factory<WaveHeaderWriter> {
    /**
     * Created on the first getInstance call. The factory needs no inputs, so each get returns a
     * new WaveHeaderWriter.
     */
    private static final class SingletonHolder {
        private static final WaveHeaderWriterFactory INSTANCE = new WaveHeaderWriterFactory();
    }

    public static WaveHeaderWriterFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public WaveHeaderWriter get() {
        return newInstance();
    }

    public static WaveHeaderWriter newInstance() {
        return new WaveHeaderWriter();
    }
}
