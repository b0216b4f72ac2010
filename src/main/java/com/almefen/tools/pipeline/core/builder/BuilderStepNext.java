package com.almefen.tools.pipeline.core.builder;

/**
 * A BuilderStepNext allows to move to the next step in the builder. The {@link #next()} method should
 * be overridden to return the actual type of a following {@link BuilderStep}.
 * @param <ResultType> The pipeline's ResultType.
 * @param <NextStep> The next {@link BuilderStep} to create when {@link #next()} is called.
 */
public abstract class BuilderStepNext<ResultType, NextStep extends BuilderStep<ResultType>> extends BuilderStep<ResultType>
		implements NextStepTransition<ResultType, NextStep> {

	/**
	 * Package-private, so only classes in this package can extend a step that leads to another
	 * step.
	 */
	BuilderStepNext(PipelineBuilder<ResultType> pipelineBuilder) {
		super(pipelineBuilder);
	}
}
