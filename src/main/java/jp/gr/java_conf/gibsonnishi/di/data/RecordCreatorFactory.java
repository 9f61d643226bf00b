/*
 * Supplies RecordCreator through its no-argument constructor. With no inputs to store, one shared
 * factory serves every caller through getInstance, while get() and newInstance build the objects.
 */
package jp.gr.java_conf.gibsonnishi.di.data;

import dagger.internal.Factory;

public final class RecordCreatorFactory implements Factory<RecordCreator> {
    /**
     * Created on the first getInstance call. The factory needs no inputs, so each get returns a
     * new RecordCreator.
     */
    private static final class SingletonHolder {
        /**
         * The JVM initializes a class once and thread-safely, so concurrent first calls still
         * share this single instance.
         */
        private static final RecordCreatorFactory INSTANCE = new RecordCreatorFactory();
    }

    public static RecordCreatorFactory getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public RecordCreator get() {
        return newInstance();
    }

    public static RecordCreator newInstance() {
        return new RecordCreator();
    }
}
