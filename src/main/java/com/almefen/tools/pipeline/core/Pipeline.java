/*
 * Runs a chain of tasks as one task: processInput hands the input to the first task on the
 * executor, and each task's published Value comes back through update, which feeds it to the next
 * task or, after the last one, republishes it as this pipeline's own output. The pipeline observes
 * every task because TaskList registers it on each. The on... hooks let subclasses watch or
 * redirect the flow; by default a declining or failing task raises an exception.
 */
package com.almefen.tools.pipeline.core;

import com.almefen.tools.pipeline.core.builder.PipelineBuilder;
import com.almefen.tools.pipeline.task.Task;
import com.almefen.tools.pipeline.task.io.Output1;
import com.almefen.tools.pipeline.task.value.Value;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * A Pipeline holds an arbitrary number of {@link Task}s and executes them one after the other. Each result of a Task is passed on to the subsequent Task; the result of the last Task
 * is provided as the output of this Pipeline, which itself is also a Task.
 * 
 * @param <ResultType>
 *            The result type. The last Task of the Pipeline has to produce a result of this type.
 */
public class Pipeline<ResultType> extends Task implements Output1<ResultType>, Observer {

	private final TaskList mTasks;
	private final Executor mExecutor;
	private final Class<ResultType> mResultType;

	/**
	 * Requires a finished builder; wrapping its tasks in a TaskList subscribes this pipeline to
	 * each of them.
	 */
	public Pipeline(PipelineBuilder<ResultType> pipelineBuilder) {
		if (!pipelineBuilder.isBuildFinished()) {
			throw new IllegalStateException("The " + PipelineBuilder.class + " doesn't seem to be finished. " +
					"Did you call all the way through to the final build() method?");
		}
		mResultType = pipelineBuilder.getResultType();
		mTasks = new TaskList(pipelineBuilder.getTasks(), this);
		mExecutor = pipelineBuilder.getExecutor();
	}

	protected Pipeline(Class<ResultType> outputType, List<Task> tasks, Executor executor) {
		mResultType = outputType;
		mTasks = new TaskList(tasks, this);
		mExecutor = executor;
	}

	/**
	 * When onProcessInput declines, returns VALUE_FALSE without running anything; otherwise
	 * submits the first task to the executor and returns a future of whether it accepted the
	 * input. With no tasks, get(0) throws at once on the calling thread.
	 */
	@Override
	public final Future<Boolean> processInput(final Value value) throws Exception {
		Future<Boolean> future;
		if (onProcessInput(value)) {
			final Task task = mTasks.get(0);
			FutureTask<Boolean> futureTask = new FutureTask<>(new Callable<Boolean>() {
				@Override
				public Boolean call() throws Exception {
					return Pipeline.this.callProcessInputOnTask(task, value, true);
				}
			});
			future = futureTask;
			mExecutor.execute(futureTask);
		} else {
			future = VALUE_FALSE;
		}
		return future;
	}

	protected boolean onProcessInput(Value value) {
		return true;
	}

	/**
	 * Never call from outside!!!
	 */
	@Override
	public final void update(Observable observable, Object arg) {
		// Ignores its own notifications, since a Pipeline is itself a Task and publishes its
		// result through the same observer mechanism.
		if (observable == this) {
			return;
		}

		if (observable instanceof Task) {
			if (arg instanceof Value) {
				Task task = (Task) observable;
				Value value = (Value) arg;
				Task next = mTasks.getNext(task);
				onTaskResult(task, value);
				if (next != null) {
					try {
						// Passes false, so a failure handler that returns normally stops the chain
						// quietly instead of rethrowing; update cannot throw checked exceptions,
						// hence the wrapping.
						callProcessInputOnTask(next, value, false);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				} else {
					if (!mTasks.isLast(task)) {
						throw new IllegalStateException(task + " has no successor and neither is the last one.");
					}
					// Compares Class objects by identity, so a value typed as a subclass of the
					// result type is rejected too.
					if (value.getType() != mResultType) {
						throw new IllegalStateException("The last task " + task
								+ " did not produce a result of type " + mResultType);
					}
					onProvideResult(value);
					provideOutput1(value);
				}
			}
		}
	}

	protected boolean callProcessInputOnTask(Task next, Value value, boolean throwException) throws Exception {
		boolean accepted = true;
		onTaskProcess(next, value);
		try {
			accepted = next.processInput(value).get();
		} catch (Exception e) {
			// Reset to true so a failure is not also reported as a decline; the default
			// onTaskProcessFailed throws before the rethrow below is reached.
			accepted = true;

			onTaskProcessFailed(next, value, e);

			if (throwException) {
				throw e;
			}
		}
		if (!accepted) {
			onTaskProcessDeclined(next, value);
		}
		return accepted;
	}

	protected void onTaskResult(Task task, Value value) {
		// optional callback
	}

	protected void onTaskProcess(Task next, Value value) {
		// optional callback
	}

	protected void onTaskProcessDeclined(Task next, Value value) throws IllegalArgumentException {
		throw new IllegalArgumentException(next + " declined/cannot handle input " + value);
	}

	protected void onTaskProcessFailed(Task next, Value value, Exception e) throws RuntimeException {
		throw new RuntimeException(next + " failed to process input.", e);
	}

	@Override
	public final void provideOutput1(Value<ResultType> output) {
		setChanged();
		notifyObservers(output);

	}

	public void onProvideResult(Value<ResultType> result) {
		// optional callback
	}

	@Override
	public String toString() {
		return Pipeline.class.getSimpleName() + "<" + mResultType.getSimpleName() + ">";
	}

}
