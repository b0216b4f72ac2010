package com.almefen.tools.pipeline.core.builder;

import static com.almefen.tools.pipeline.core.builder.Preconditions.checkNotNull;

/**
 * This builder step allows the user to set the pipeline's result type.
 * @param <ResultType> The pipeline's ResultType.
 */
public class WithResultType<ResultType> extends BuilderStep<ResultType> {

    protected WithResultType(SimplePipelineBuilder<ResultType> pipelineBuilder) {
        super(pipelineBuilder);
    }

    /**
     * @param resultType The type of the ResultType of the pipeline.
     * @return A new {@link Next} instance.
     */
    public Next<ResultType> withResult(Class<ResultType> resultType) {
        // A null class fails here, before the next step is created.
        this.mPipelineBuilder.mResultType = checkNotNull(resultType);
        return new Next<ResultType>(mPipelineBuilder);
    }

    public static class Next<ResultType> extends BuilderStepNext<ResultType, WithTasks<ResultType>> {

        Next(PipelineBuilder<ResultType> pipelineBuilder) {
            super(pipelineBuilder);
        }

        /**
         * @return A new {@link WithTasks} instance.
         */
        @Override
        public WithTasks<ResultType> next() {
            // Next's constructor is package-private, so another class in this package could create
            // one before withResult has run, and this guard catches that case.
            checkNotNull(mPipelineBuilder.mResultType, "The result type hasn't been set");
            return new WithTasks<ResultType>(mPipelineBuilder);
        }
    }
}
