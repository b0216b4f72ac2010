package com.almefen.tools.pipeline.core.builder;

/**
 * The first step of every pipeline builder.
 */
public class SimplePipelineBuilder<ResultType> extends PipelineBuilder<ResultType>
		implements NextStepTransition<ResultType, WithResultType<ResultType>> {

	/**
	 * @return A new {@link WithResultType} instance.
	 */
	@Override
	public WithResultType<ResultType> next() {
		// Each call makes a new step over this same builder, so state already set is kept.
		return new WithResultType<ResultType>(this);
	}
}
