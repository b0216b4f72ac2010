/*
 * Builds and runs a pipeline that ends in a Location, made either of free-form tasks starting from
 * a ProcessingItem input or of preprocessors followed by one position calculator. Each builder
 * step returns a narrower type, so callers go from Builder to withTasks or withPreprocessors, then
 * through WithCalculator on the second path, and finally to FinishBuild. FinishBuild's
 * createPipeline constructs the ProcessingPipeline from the collected tasks and executor. The
 * onTaskProcess hook passes the pipeline's own value pool on to tasks.
 */
package com.almefen.indoorpositioning.processing;

import com.almefen.indoorpositioning.model.Location;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.ValuePool;
import com.almefen.tools.pipeline.core.Pipeline;
import com.almefen.tools.pipeline.core.builder.BuilderStep;
import com.almefen.tools.pipeline.core.builder.FinishBuild;
import com.almefen.tools.pipeline.core.builder.PipelineBuilder;
import com.almefen.tools.pipeline.core.builder.Preconditions;
import com.almefen.tools.pipeline.core.builder.WithTasks;
import com.almefen.tools.pipeline.task.Task;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Conversion processing pipeline. Handles including positioning calculation.
 *
 */

public final class ProcessingPipeline extends Pipeline<Location> implements ValuePool.Consumer {

    private ValuePool mValuePool;

    protected ProcessingPipeline(List<Task> tasks, Executor executor) {
        super(Location.class, tasks, executor);
    }

    @Override
    public boolean hasValuePool() {
        return mValuePool != null;
    }

    @Override
    public void setValuePool(ValuePool valuePool) {
        mValuePool = valuePool;
    }

    @Override
    protected void onTaskProcess(Task task, Value value) {
        // Gives this pipeline's pool only to ValuePool.Consumer tasks that have none yet, so a
        // task keeps a pool it already holds; a null pool clears every consumer's pool.
        ValuePool.setPoolToConsumer(task, mValuePool);
    }

    public static class Builder extends PipelineBuilder<Location> {

        public Builder() {
            mResultType = Location.class;
        }

        public WithTasks.AddIn1<Location,ProcessingItem> withTasks() {
            final ProcWithTasks withTasks = new ProcWithTasks(this);
            return withTasks.withTasks().startInput(ProcessingItem.class);
        }

        public WithCalculator withPreprocessors(PreProcessor... preprocessors) {
            // Preprocessors are appended to the task list in argument order, ahead of the
            // calculator added in the next step, and the array itself is checked by
            // checkParamNotNull.
            getTasks().addAll(Arrays.asList(Preconditions.checkParamNotNull(preprocessors, "preprocessors")));
            return new WithCalculator(this);
        }

        static class ProcWithTasks extends WithTasks<Location> {
            protected ProcWithTasks(PipelineBuilder<Location> pipelineBuilder) {
                super(pipelineBuilder);
            }

            @Override
            protected FinishBuild<Location, ProcessingPipeline> createFinishBuild() {
                return new ProcFinishBuild(mPipelineBuilder);
            }
        }

        static class ProcFinishBuild extends FinishBuild<Location, ProcessingPipeline> {
            protected ProcFinishBuild(PipelineBuilder<Location> pipelineBuilder) {
                super(pipelineBuilder);
            }

            @Override
            protected ProcessingPipeline createPipeline() {
                return new ProcessingPipeline(mPipelineBuilder.getTasks(), mPipelineBuilder.getExecutor());
            }
        }

        public static final class WithCalculator extends BuilderStep<Location> {
            protected WithCalculator(PipelineBuilder<Location> pipelineBuilder) {
                super(pipelineBuilder);
            }

            public FinishBuild<Location, ProcessingPipeline> withCalculator(PositionCalculator calculator) {
                // The calculator is appended last, after every preprocessor already in the list.
                mPipelineBuilder.getTasks().add(Preconditions.checkParamNotNull(calculator, "calculator"));
                return new ProcFinishBuild(mPipelineBuilder);
            }
        }
    }
}
