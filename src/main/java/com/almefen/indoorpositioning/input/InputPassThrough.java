/*
 * Base for three-input, two-output tasks whose third input is forwarded unchanged to the second
 * output; subclasses handle only the first two inputs.
 */
package com.almefen.indoorpositioning.input;

import com.almefen.tools.pipeline.task.TaskIn3Out2;
import com.almefen.tools.pipeline.task.value.Value;

public abstract class InputPassThrough<In1,In2, Out1, Pass> extends TaskIn3Out2<In1,In2,Pass,Out1,Pass>{


    public InputPassThrough(Class<In1> inputType1, Class<In2> inputType2,Class<Pass> passType) {
        super(inputType1, inputType2, passType);
    }

    @Override
    public final void processInput3(Value<Pass> input) throws Exception {
        provideOutput2(input);
    }

}
