package com.almefen.tools.pipeline.core.builder;

/**
 * Every step of the builder extends this class. The builder steps must be used in the declared
 * order.
 * @param <ResultType> The pipeline's ResultType.
 */
public abstract class BuilderStep<ResultType> {

    /**
     * Every step of one build chain shares this builder, so each step writes into the same state.
     */
    protected final PipelineBuilder<ResultType> mPipelineBuilder;

    protected BuilderStep(PipelineBuilder<ResultType> pipelineBuilder) {
        this.mPipelineBuilder = pipelineBuilder;
    }
}
