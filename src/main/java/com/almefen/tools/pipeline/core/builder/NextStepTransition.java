package com.almefen.tools.pipeline.core.builder;

/**
 * A NextStepTransition allows to move to the next step in the builder. The {@link #next()} method should
 * be implemented to return the actual type of a following {@link BuilderStep}.
 * @param <ResultType> The pipeline's ResultType.
 * @param <NextStep> The next {@link BuilderStep} to return.
 */
public interface NextStepTransition<ResultType, NextStep extends BuilderStep<ResultType>> {

	/**
	 * Returns the next step of the builder.
	 */
	NextStep next();
}
