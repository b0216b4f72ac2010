/*
 * Adds a callback for a Value of the second input type.
 */
package com.almefen.tools.pipeline.task.io;

import com.almefen.tools.pipeline.task.value.Value;

public interface Input2<In1, In2> extends Input1<In1> {
    void processInput2(final Value<In2> input) throws Exception;
}
