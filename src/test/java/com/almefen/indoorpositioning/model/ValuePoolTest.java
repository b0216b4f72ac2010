/*
 * Checks that a ValuePool shared by two threads never hands the same Value to both at once: each
 * thread acquires, checks and releases values many times.
 */
package com.almefen.indoorpositioning.model;

import com.almefen.tools.pipeline.task.value.Value;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertNull;

public class ValuePoolTest {

    /** One pool serves the caller's thread and the pipelines' executor threads at once. */
    @Test
    public void aPooledValueIsHandedToOneThreadAtATime() throws Exception {
        final ValuePool pool = new ValuePool(4);
        final AtomicReference<Object> fault = new AtomicReference<>();
        Runnable user = new Runnable() {
            @Override
            public void run() {
                try {
                    for (int i = 0; i < 200000 && fault.get() == null; i++) {
                        Object mine = new Object();
                        // Each acquire wraps a fresh object, so finding another object here means
                        // the other thread got the same Value and put its own object in it.
                        Value<Object> value = pool.acquire(Object.class, mine);
                        if (value.getValue() != mine) {
                            fault.set("value shared between threads");
                        }
                        pool.release(value);
                    }
                } catch (Throwable t) {
                    // Any throwable is recorded, since a failure on these threads would not fail
                    // the test by itself; the loop stops once one is set.
                    fault.set(t);
                }
            }
        };
        Thread first = new Thread(user);
        Thread second = new Thread(user);
        first.start();
        second.start();
        first.join();
        second.join();
        assertNull(fault.get());
    }
}
