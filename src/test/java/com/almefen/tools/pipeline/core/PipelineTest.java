/*
 * Checks the pipeline core. A pipeline built with SimplePipelineBuilder passes an input through
 * its chained tasks to observers, and inputs are routed by the exact type of their value. A
 * TaskList moves its observer to a task that replaces another, and two inputs of one type are
 * refused. Twice and Describe are small tasks whose outputs the collector queues.
 */
package com.almefen.tools.pipeline.core;

import com.almefen.tools.pipeline.core.builder.SimplePipelineBuilder;
import com.almefen.tools.pipeline.task.TaskIn1Out1;
import com.almefen.tools.pipeline.task.TaskIn2Out1;
import com.almefen.tools.pipeline.task.value.Value;

import org.junit.Test;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class PipelineTest {

	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

	/**
	 * Unwraps each Value that the observed pipeline or task gives out and queues it for the test
	 * to wait on.
	 */
	private final Observer collector = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			results.add(((Value) arg).getValue());
		}
	};

	/** Doubles an Integer. */
	static class Twice extends TaskIn1Out1<Integer, Double> {
		Twice() {
			super(Integer.class);
		}

		@Override
		public void processInput1(Value<Integer> input) {
			provideOutput1(Value.create(input.getValue() * 2.0));
		}
	}

	/** Takes a Double or a String and gives text. */
	static class Describe extends TaskIn2Out1<Double, String, String> {
		Describe() {
			super(Double.class, String.class);
		}

		@Override
		public void processInput1(Value<Double> input) {
			provideOutput1(Value.create("number " + input.getValue()));
		}

		@Override
		public void processInput2(Value<String> input) {
			provideOutput1(Value.create("text " + input.getValue()));
		}
	}

	@Test
	public void builtPipelineRunsItsTasksInOrderAndObserversGetTheResult() throws Exception {
		// The chain declares String results, an Integer input, Twice giving a Double, and Describe
		// as the end task, so 21 becomes 42.0 and then number 42.0.
		Pipeline<String> pipeline = new SimplePipelineBuilder<String>().next().withResult(String.class).next()
				.withTasks().startInput(Integer.class).task(Double.class, new Twice()).endTask(new Describe())
				.next().build();
		pipeline.addObserver(collector);

		assertTrue(pipeline.processInput(Value.create(21)).get());
		assertEquals("number 42.0", results.poll(5, TimeUnit.SECONDS));
	}

	@Test
	public void inputsAreRoutedByTheirExactValueType() throws Exception {
		// Double goes to Describe's first input and String to its second.
		Pipeline<String> pipeline = new SimplePipelineBuilder<String>().next().withResult(String.class).next()
				.withTasks().startInput(Double.class, String.class).endTask(new Describe()).next().build();
		pipeline.addObserver(collector);

		pipeline.processInput(Value.create("door")).get();
		pipeline.processInput(Value.create(1.5)).get();
		assertEquals("text door", results.poll(5, TimeUnit.SECONDS));
		assertEquals("number 1.5", results.poll(5, TimeUnit.SECONDS));

		// A type no task takes, and a value declared as a supertype, are declined.
		for (Value<?> declined : new Value<?>[]{Value.create(7), Value.<Object>create(Object.class, "door")}) {
			try {
				pipeline.processInput(declined).get();
				fail("declined input accepted: " + declined);
			} catch (ExecutionException e) {
				assertTrue(e.getCause() instanceof IllegalArgumentException);
			}
		}
		assertTrue(results.isEmpty());
		// A task given an input it does not take answers false instead of failing.
		assertFalse(new Describe().processInput(Value.create(7)).get());
	}

	@Test
	public void aTaskReplacedInTheListNoLongerReachesItsObserver() throws Exception {
		Twice replaced = new Twice();
		Twice replacement = new Twice();
		// The list attaches collector to each task it holds; set moves it from the replaced task
		// to the replacement.
		TaskList tasks = new TaskList(Arrays.asList(replaced), collector);
		tasks.set(0, replacement);

		replaced.processInput(Value.create(1));
		replacement.processInput(Value.create(2));
		// Only the replacement's 2 × 2.0 = 4.0 arrives; the replaced task's 2.0 does not.
		assertEquals(4.0, results.poll(5, TimeUnit.SECONDS));
		assertTrue(results.isEmpty());
	}

	@Test(expected = IllegalArgumentException.class)
	public void twoInputsOfOneTypeCannotBeRouted() {
		new SimplePipelineBuilder<String>().next().withResult(String.class).next().withTasks()
				.startInput(String.class, String.class);
	}
}
