package com.tencent.southpole.fanji;

/**
 * Lazily creates one instance on the first get(). Pool threads may call get() together, so
 * creation is guarded.
 */
public abstract class Singleton<T> {

    private volatile T mInstance;

    protected abstract T create();

    public T get() {
        if (mInstance == null) {
            synchronized (this) {
                if (mInstance == null) {
                    mInstance = create();
                }
            }
        }
        return mInstance;
    }
}
