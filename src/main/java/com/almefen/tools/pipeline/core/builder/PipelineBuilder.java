package com.almefen.tools.pipeline.core.builder;

import com.almefen.tools.pipeline.task.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * The common class for every builder.
 * @param <ResultType> The final result type of the pipeline.
 */
public abstract class PipelineBuilder<ResultType> {

	/**
	 * Tasks are kept in the order they were added, and getTasks returns this list itself, so the
	 * steps add tasks through it.
	 */
	protected ArrayList<Task> mTasks = new ArrayList<>();
	protected Executor mExecutor;
	protected Class<ResultType> mResultType;
	protected boolean mIsBuildFinished = false;

	public List<Task> getTasks() {
		return mTasks;
	}

	public Executor getExecutor() {
		return mExecutor;
	}

	public Class<ResultType> getResultType() {
		return mResultType;
	}

	public boolean isBuildFinished() {
		return mIsBuildFinished;
	}

}
