package com.almefen.tools.pipeline.core.builder;

import com.almefen.tools.pipeline.core.Pipeline;

/**
 * The final step of the pipeline builder.
 */
public interface FinishStep<ResultType, PipelineType extends Pipeline<ResultType>> {

	/**
	 * Builds the pipeline. Call it at the end of the builder.
	 */
	PipelineType build();
}
