/*
 * Adds a method that emits a Value on the third output.
 */
package com.almefen.tools.pipeline.task.io;

import com.almefen.tools.pipeline.task.value.Value;

public interface Output3<Out1, Out2, Out3> extends Output2<Out1, Out2> {
    void provideOutput3(final Value<Out3> output);
}
