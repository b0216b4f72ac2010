/*
 * Method a task calls to emit a Value on its first output.
 */
package com.almefen.tools.pipeline.task.io;

import com.almefen.tools.pipeline.task.value.Value;

public interface Output1<Out1> {
    void provideOutput1(final Value<Out1> output);
}
