package com.almefen.tools.pipeline.task.value;

import java.util.concurrent.TimeUnit;

/**
 * A FutureValue whose value is known when it is created: it is done at once and never blocks.
 */
public class ImmediateValue<T> extends FutureValue<T> {

	public ImmediateValue(Class<T> type, T value) {
		super(type, value);
	}

	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return false;
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public T get() {
		return getValue();
	}

	@Override
	public T get(long timeout, TimeUnit unit) {
		return getValue();
	}
}
