package jp.gr.java_conf.gibsonnishi.di.data;

import dagger.internal.Factory;

public final class DatabaseFactory implements Factory<RecordCreator> {
    /**
     * Created on the first getInstance call. The factory needs no inputs, so each get returns a
     * new RecordCreator.
     */
    private static final class SingletonHolder {
        private static final DatabaseFactory INSTANCE = new DatabaseFactory();
    }

    public static DatabaseFactory getInstance() {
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
