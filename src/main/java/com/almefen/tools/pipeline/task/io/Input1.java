/*
 * Callback a task implements to consume a Value of its first input type.
 */
package com.almefen.tools.pipeline.task.io;

import com.almefen.tools.pipeline.task.value.Value;

public interface Input1<In1> {
    void processInput1(final Value<In1> input) throws Exception;
}
