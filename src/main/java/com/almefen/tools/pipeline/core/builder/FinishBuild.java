package com.almefen.tools.pipeline.core.builder;

import com.almefen.tools.pipeline.core.Pipeline;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import static com.almefen.tools.pipeline.core.builder.Preconditions.checkNotNull;

/**
 * The final step of the pipeline builder.
 */
public class FinishBuild<ResultType, PipelineType extends Pipeline<ResultType>> extends BuilderStep<ResultType>
		implements FinishStep<ResultType, PipelineType> {

	public FinishBuild(PipelineBuilder<ResultType> pipelineBuilder) {
		super(pipelineBuilder);
	}

	/**
	 * Set the {@link Executor} to use when to run the pipeline's tasks.
	 * @param executor The {@link Executor} to use.
	 */
	public FinishBuild<ResultType, PipelineType> withExecutor(Executor executor) {
		this.mPipelineBuilder.mExecutor = checkNotNull(executor);
		return this;
	}

	/**
	 * Builds the pipeline. Call it at the end of the builder.
	 */
	@Override
	public PipelineType build() {
		// Without withExecutor, the pipeline gets a new single-thread executor, so its tasks run
		// one at a time.
		if (mPipelineBuilder.mExecutor == null) {
			mPipelineBuilder.mExecutor = Executors.newSingleThreadExecutor();
		}

		mPipelineBuilder.mIsBuildFinished = true;

		// This cast is unchecked, so a subclass that narrows PipelineType must override
		// createPipeline to return that type.
		return (PipelineType) createPipeline();
	}

	protected Pipeline<ResultType> createPipeline() {
		return new Pipeline<ResultType>(mPipelineBuilder);
	}
}
