/*
 * Builds and runs a two-stage pipeline that turns beacons, advertisements and sensor events into
 * Location results. The builder has to be called in order: first the input pipeline, then the
 * processing pipeline, and only then can the pipeline be created, so the task list holds them in
 * that order. Each typed processInput wraps its argument in a value taken from this instance's
 * pool. The onTaskProcess hook attaches that same pool to a task.
 */
package com.almefen.indoorpositioning;

import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Beacon;
import com.almefen.indoorpositioning.model.Location;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.SensorEvent;
import com.almefen.indoorpositioning.model.ValuePool;
import com.almefen.tools.pipeline.core.Pipeline;
import com.almefen.tools.pipeline.core.builder.BuilderStep;
import com.almefen.tools.pipeline.core.builder.FinishBuild;
import com.almefen.tools.pipeline.core.builder.PipelineBuilder;
import com.almefen.tools.pipeline.core.builder.Preconditions;
import com.almefen.tools.pipeline.task.Task;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public class IndoorPositioningPipeline extends Pipeline<Location> {

    /**
     * Shared by the three processInput overloads and by onTaskProcess.
     */
    private final ValuePool mValuePool = new ValuePool(32);

    protected IndoorPositioningPipeline(Pipeline<ProcessingItem> inputPipeline,
                                        Pipeline<Location> processingPipeline,
                                        Executor executor) {
        // The input pipeline is listed before the processing pipeline in the task list handed to
        // the superclass.
        this(
                Arrays.<Task>asList(inputPipeline, processingPipeline),
                executor);
    }

    protected IndoorPositioningPipeline(List<Task> tasks, Executor executor) {
        super(Location.class, tasks, executor);
    }

    public Future<Boolean> processInput(Beacon value) throws Exception {
        // Takes a pooled value tagged with Beacon.class and passes it to the inherited
        // processInput. The Advertisement and SensorEvent overloads do the same for their own
        // types.
        return processInput(mValuePool.acquire(Beacon.class, value));
    }

    public Future<Boolean> processInput(Advertisement value) throws Exception {
        return processInput(mValuePool.acquire(Advertisement.class, value));
    }

    public Future<Boolean> processInput(SensorEvent value) throws Exception {
        return processInput(mValuePool.acquire(SensorEvent.class, value));
    }

    @Override
    protected void onTaskProcess(Task task, Value value) {
        // Attaches this pipeline's pool to the task through setPoolToConsumer each time the hook
        // runs for a task and value.
        ValuePool.setPoolToConsumer(task, mValuePool);
    }

    public static class Builder extends PipelineBuilder<Location> {

        public static final class WithProcessing extends BuilderStep<Location> {

            protected WithProcessing(PipelineBuilder<Location> pipelineBuilder) {
                super(pipelineBuilder);
            }

            public FinishBuild<Location, IndoorPositioningPipeline> withProcessingPipeline(
                    Pipeline<Location> pipeline) {
                // Appends after the input pipeline added by withInputPipeline, which completes the
                // two-task order the pipeline expects.
                mPipelineBuilder.getTasks().add(Preconditions.checkParamNotNull(pipeline, "pipeline"));
                return new IndoorFinishBuild(mPipelineBuilder);
            }

        }

        static class IndoorFinishBuild extends FinishBuild<Location, IndoorPositioningPipeline> {

            protected IndoorFinishBuild(PipelineBuilder<Location> pipelineBuilder) {
                super(pipelineBuilder);
            }

            @Override
            protected IndoorPositioningPipeline createPipeline() {
                // Uses the builder's accumulated task list and executor, so the list holds the
                // input pipeline and then the processing pipeline.
                return new IndoorPositioningPipeline(
                        mPipelineBuilder.getTasks(),
                        mPipelineBuilder.getExecutor());
            }

        }

        public Builder() {
            // Fixes the result type to Location before either builder step runs.
            mResultType = Location.class;
        }

        /**
         * First builder step: the input pipeline goes through checkParamNotNull and is added as
         * the first task. Only the returned WithProcessing offers the next step.
         */
        public WithProcessing withInputPipeline(Pipeline<ProcessingItem> pipeline) {
            getTasks().add(Preconditions.checkParamNotNull(pipeline, "pipeline"));
            return new WithProcessing(this);
        }

    }

}
