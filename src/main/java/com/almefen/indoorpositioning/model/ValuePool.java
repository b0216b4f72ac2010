package com.almefen.indoorpositioning.model;

import com.almefen.tools.pipeline.task.value.Value;

import java.util.List;

/**
 * A dependency injected robust pool of values. Every instance that implements the 'Consumer'
 * interface will get injected a pool. The pool is managed by the 'Value' class and its static
 * util method.
 * <p>
 * Any value of the 'Value' class can be pooled. The pool should be injected in the object's
 * constructor for a completly safe access. A value can never be in the pool multiple times, except
 * a pool instance is registered multiple times as a dependency.
 *
 */
public class ValuePool {

    /**
     * Used as a stack: slots 0..mPoolSize-1 hold free values and the higher slots are null.
     */
    private final PoolableValue[] mPool;
    private int mPoolSize;

    ///////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////

    public ValuePool(int maxPoolSize) {
        // A size of zero or less is rejected, so the pool always has at least one slot.
        if (maxPoolSize <= 0)
            throw new IllegalArgumentException("The max pool size must be > 0");
        mPool = new PoolableValue[maxPoolSize];
    }

    ///////////////////////////////////////////////////////////////////////////
    // Methods
    ///////////////////////////////////////////////////////////////////////////

    public synchronized <T> Value<T> acquire(Class<? extends T> type, T value) {
        PoolableValue poolableValue;
        // Reuses the most recently released value. Its slot is nulled so the array stops
        // referencing a value that is now in use.
        if (mPoolSize > 0) {
            final int lastpooledIndex = mPoolSize - 1;
            poolableValue = mPool[lastpooledIndex];
            mPool[lastpooledIndex] = null;
            mPoolSize--;
            poolableValue.set(type, value);
        } else {
            // With the pool empty, a fresh value is created. The pool itself never grows past its
            // array length.
            poolableValue = new PoolableValue<>(type, value);
        }
        return poolableValue;
    }

    public synchronized boolean release(Value value) {
        // Membership is by identity. Releasing the same value twice throws instead of storing it
        // twice.
        if (isInPool(value))
            throw new IllegalStateException("Already in the pool!");

        boolean released = false;
        // Only PoolableValue instances are kept. Other values, and releases when the pool is full,
        // return false and are not stored.
        if (value instanceof PoolableValue
                && mPoolSize < mPool.length) {
            ((PoolableValue) value).set(null, null);
            mPool[mPoolSize] = (PoolableValue) value;
            mPoolSize++;
            released = true;
        }
        return released;
    }

    private boolean isInPool(Value value) {
        for (int i = 0; i < mPoolSize; i++)
            if (mPool[i] == value)
                return true;
        return false;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Static methods
    ///////////////////////////////////////////////////////////////////////////

    public static void release(ValuePool pool, Value value) {
        // A null pool or null value is silently ignored.
        if (pool != null && value != null)
            pool.release(value);
    }

    public static <T> Value<T> acquire(ValuePool pool, T value) {
        // The type is taken from the runtime class. A null value therefore throws
        // NullPointerException from getClass.
        if (value instanceof Value)
            throw new RuntimeException("value is already of type " + Value.class);
        return acquire(pool, (Class<? extends T>) value.getClass(), value);
    }

    public static <T> Value<T> acquire(ValuePool pool, Class<? extends T> type, T value) {
        // Without a pool, Value.create is used. Such a value is later refused by release, which
        // returns false.
        return pool != null ? pool.acquire(type, value) : Value.create(type, value);
    }

    public static void setPoolToConsumer(Object consumer, ValuePool pool) {
        if (consumer instanceof ValuePool.Consumer) {
            ValuePool.Consumer pc = (ValuePool.Consumer) consumer;
            // A pool already set on a consumer is kept rather than replaced. A null pool always
            // clears it.
            if (pool != null && !pc.hasValuePool()) {
                pc.setValuePool(pool);
            } else if (pool == null) {
                pc.setValuePool(null);
            }
        }
    }

    public static void setPoolToConsumerList(List<?> consumer, ValuePool pool) {
        for (Object c : consumer) {
            setPoolToConsumer(c, pool);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // Consumer interface
    ///////////////////////////////////////////////////////////////////////////

    public interface Consumer {
        boolean hasValuePool();

        void setValuePool(ValuePool vp);
    }

    private static class PoolableValue<T> extends Value<T> {

        public PoolableValue(Class<? extends T> type, T value) {
            super(type, value);
        }

        void set(Class<? extends T> type, T value) {
            mType = type;
            mValue = value;
        }
    }
}
