/*
 * Adds a callback for a Value of the third input type.
 */
package com.almefen.tools.pipeline.task.io;

import com.almefen.tools.pipeline.task.value.Value;

public interface Input3<In1, In2, In3> extends Input2<In1, In2> {
    void processInput3(final Value<In3> input) throws Exception;
}
