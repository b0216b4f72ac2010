package com.almefen.tools.pipeline.task.value;

import java.util.concurrent.Future;

/**
 * Abstract: it carries a type and a value like Value, but the Future methods must come from
 * subclasses.
 */
public abstract class FutureValue<T> extends Value<T> implements Future<T> {


    /**
     * Internal constructor to create a FutureValue using a given type of T.
     * To create a Value use {@link Value#create(Class, java.lang.Object)}.
     *
     * @param mType    The class of the future value
     * @param mValue   The actual future value, only initial no known
     */
    public FutureValue(Class<T> mType, T mValue) {
        super(mType, mValue);
    }
}
