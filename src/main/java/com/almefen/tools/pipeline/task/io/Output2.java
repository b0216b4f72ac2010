/*
 * Adds a method that emits a Value on the second output.
 */
package com.almefen.tools.pipeline.task.io;

import com.almefen.tools.pipeline.task.value.Value;

public interface Output2<Out1, Out2> extends Output1<Out1> {
    void provideOutput2(final Value<Out2> output);
}
