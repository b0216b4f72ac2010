/*
 * Builds and runs the input stage that turns beacons, advertisements and sensor events into
 * ProcessingItem results. Before a task handles a value, the pipeline hands its own value pool to
 * that task, so pooled values are acquired and released against one shared pool. The builder
 * offers either free task assembly through withTasks or a fixed chain where withFilters,
 * withMatcher and withPreparer must be called in that order, each step returning the next so a
 * step cannot be skipped.
 */
package com.almefen.indoorpositioning.input;

import com.almefen.indoorpositioning.model.Advertisement;
import com.almefen.indoorpositioning.model.Beacon;
import com.almefen.indoorpositioning.model.ProcessingItem;
import com.almefen.indoorpositioning.model.SensorEvent;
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

public class InputPipeline extends Pipeline<ProcessingItem> implements ValuePool.Consumer {

    private ValuePool mValuePool;

    /**
     * Constructs a {@code Pipeline} with the tasks of the list.
     *
     * @param tasks      the tasks
     * @param executor   the job executor
     */
    protected InputPipeline(List<Task> tasks, Executor executor) {
        super(ProcessingItem.class, tasks, executor);
    }

    @Override
    public boolean hasValuePool() {
        return mValuePool != null;
    }

    @Override
    public void setValuePool(ValuePool valuePool) {
        this.mValuePool = valuePool;
    }

    @Override
    protected void onTaskProcess(Task task, Value value) {
        // Reads mValuePool at each call, so a pool set after construction still reaches the task
        // being processed.
        ValuePool.setPoolToConsumer(task,mValuePool);
    }

    public static class Builder extends PipelineBuilder<ProcessingItem>{


        public Builder(){
            // The result type is fixed here because every route through this builder ends in a
            // pipeline of ProcessingItem.
            mResultType = ProcessingItem.class;
        }

        public WithTasks.AddIn3<ProcessingItem,Beacon,Advertisement,SensorEvent> withTasks(){
            // The first tasks must accept the three input types in this order: Beacon,
            // Advertisement, SensorEvent.
            return  new InWithTasks(this).withTasks().startInput(Beacon.class, Advertisement.class,SensorEvent.class);
        }

        public InWithMatcher withFilters(InputFilter... inputFilters){
           // All filters are wrapped in one InputFilterController, which becomes the first task of
           // the fixed chain; the check applies to the array, not to its elements.
           getTasks().add(new InputFilterController(Arrays.asList(Preconditions.checkParamNotNull(inputFilters, "inputFilter"))));
           return new InWithMatcher(this);
        }

        static class InWithTasks extends WithTasks<ProcessingItem>{

            protected InWithTasks(PipelineBuilder<ProcessingItem> pipelineBuilder) {
                super(pipelineBuilder);
            }

            @Override
            protected FinishBuild<ProcessingItem, InputPipeline> createFinishBuild() {
                return new InFinishBuild(mPipelineBuilder);
            }

        }

        public static final class InWithMatcher extends BuilderStep<ProcessingItem> {

            protected InWithMatcher(PipelineBuilder<ProcessingItem> pipelineBuilder) {
                super(pipelineBuilder);
            }

            public InWithPreparer withMatcher(InputMatcher matcher) {
                // The matcher is added right after the filter controller in the task list.
                mPipelineBuilder.getTasks().add(Preconditions.checkParamNotNull(matcher, "matcher"));
                return new InWithPreparer(mPipelineBuilder);
            }
        }

        public static final class InWithPreparer extends BuilderStep<ProcessingItem> {

            protected InWithPreparer(PipelineBuilder<ProcessingItem> pipelineBuilder) {
                super(pipelineBuilder);
            }

            public FinishBuild<ProcessingItem, InputPipeline> withPreparer(InputPreparer preparer) {
                // The preparer is the last task added, after which the only remaining step is
                // finishing the build.
                mPipelineBuilder.getTasks().add(Preconditions.checkParamNotNull(preparer, "preparer"));
                return new InFinishBuild(mPipelineBuilder);
            }
        }


        static class InFinishBuild extends FinishBuild<ProcessingItem, InputPipeline> {

            protected InFinishBuild(PipelineBuilder<ProcessingItem> pipelineBuilder) {
                super(pipelineBuilder);
            }

            @Override
            protected InputPipeline createPipeline() {
                // Tasks and executor are taken from the builder at build time, in the order the
                // steps added them.
                return new InputPipeline(mPipelineBuilder.getTasks(), mPipelineBuilder.getExecutor());
            }
        }

    }
}
