/*
 * Records an ordered chain of tasks for the pipeline and checks that each task's input and output
 * types link up. withTasks() opens the chain with a StartInput that names the pipeline's input
 * classes. Each task(...) call then returns an AddIn1, AddIn2 or AddIn3 whose input classes are
 * the outputs just declared, so the next task's generic bounds must accept them. endTask(...)
 * closes the chain with a task whose single output is the result type. Every step made from one
 * WithTasks appends to that instance's mTaskTypes list, and tasks go into the shared builder's
 * task list; EndTask.next() validates the recorded types before handing over to FinishBuild.
 */
package com.almefen.tools.pipeline.core.builder;

import com.almefen.tools.pipeline.core.Pipeline;
import com.almefen.tools.pipeline.task.Task;
import com.almefen.tools.pipeline.task.io.Input1;
import com.almefen.tools.pipeline.task.io.Input2;
import com.almefen.tools.pipeline.task.io.Input3;
import com.almefen.tools.pipeline.task.io.Output1;
import com.almefen.tools.pipeline.task.io.Output2;
import com.almefen.tools.pipeline.task.io.Output3;

import java.util.ArrayList;

import static com.almefen.tools.pipeline.core.builder.Preconditions.checkArgument;
import static com.almefen.tools.pipeline.core.builder.Preconditions.checkParamNotNull;
import static com.almefen.tools.pipeline.core.builder.Preconditions.checkParamNotSame;

/**
 * The builder step to create the pipeline's {@link Task}s.
 * @param <ResultType> The pipeline's ResultType.
 */
public class WithTasks<ResultType> extends BuilderStep<ResultType> {

	/**
	 * One entry per declared task, in declaration order, holding the input and output classes
	 * recorded for it. StartInput, each AddIn step and EndTask all hold this same list object.
	 */
	private final ArrayList<TaskTypeContainer> mTaskTypes = new ArrayList<>();

	protected WithTasks(PipelineBuilder<ResultType> pipelineBuilder) {
		super(pipelineBuilder);
	}

	/**
	 * @return A new {@link StartInput} instance.
	 */
	public StartInput<ResultType> withTasks() {
		// Each call makes a new StartInput over the same mTaskTypes list, so a second call adds to
		// the entries of the first rather than starting a fresh chain.
		return new StartInput<ResultType>(mPipelineBuilder, this);
	}

	/**
	 * Runtime record of one task's input and output classes, which the generic bounds cannot keep
	 * after compilation. Its constructor is private, so only code inside WithTasks creates
	 * entries.
	 */
	public static final class TaskTypeContainer {
		final ArrayList<Class> inputTypes = new ArrayList<>(3);
		final ArrayList<Class> outputTypes = new ArrayList<>(3);

		private TaskTypeContainer() {
		}

		/**
		 * Appends the classes in argument order and returns this, so one expression can chain
		 * in(...).out(...). A call with no arguments adds nothing.
		 */
		TaskTypeContainer in(Class... inputs) {
			for (Class c : inputs) {
				inputTypes.add(c);
			}
			return this;
		}

		TaskTypeContainer out(Class... outputs) {
			for (Class c : outputs) {
				outputTypes.add(c);
			}
			return this;
		}
	}


	/**
	 * This builder step allows the user to declare the first {@link Task}s that are executed and the
	 * pipeline's
	 * input types.
	 */
	public static class StartInput<ResultType> extends AbsAddTask<ResultType> {

		/**
		 * Passes withTasks.mTaskTypes rather than a new list, so every later step appends to the
		 * list that EndTask reads.
		 */
		StartInput(PipelineBuilder<ResultType> pipelineBuilder, WithTasks<ResultType> withTasks) {
			super(pipelineBuilder, withTasks, withTasks.mTaskTypes);
		}

		/**
		 * Declares one pipeline input and records no type entry itself. The class given here
		 * becomes the input the first task must accept.
		 */
		public <In1> AddIn1<ResultType, In1> startInput(Class<In1> inputType1) {
			checkParamNotNull(inputType1, "inputType1");
			return new AddIn1<ResultType, In1>(mTaskTypes, mPipelineBuilder, mWithTasks, inputType1);
		}

		public <In1, In2> AddIn2<ResultType, In1, In2> startInput(Class<In1> inputType1,
		                                                          Class<In2> inputType2) {
			checkParamNotNull(inputType1, "inputType1");
			checkParamNotNull(inputType2, "inputType2");

			// A pipeline's input classes must be distinct, so two-input pipelines reject identical
			// classes.
			checkParamNotSame(inputType1, "inputType1", inputType2, "inputType2");
			return new AddIn2<ResultType, In1, In2>(mTaskTypes,
					mPipelineBuilder, mWithTasks, inputType1, inputType2);
		}

		public <In1, In2, In3> AddIn3<ResultType, In1, In2, In3> startInput(Class<In1> inputType1,
		                                                                    Class<In2> inputType2, Class<In3> inputType3) {
			checkParamNotNull(inputType1, "inputType1");
			checkParamNotNull(inputType2, "inputType2");
			checkParamNotNull(inputType3, "inputType3");
			// These three calls check each pair once, (1,2), (2,3) and (1,3), which covers every
			// pair of three inputs.
			checkParamNotSame(inputType1, "inputType1", inputType2, "inputType2");
			checkParamNotSame(inputType2, "inputType2", inputType3, "inputType3");
			checkParamNotSame(inputType1, "inputType1", inputType3, "inputType3");
			return new AddIn3<ResultType, In1, In2, In3>(mTaskTypes,
					mPipelineBuilder, mWithTasks, inputType1, inputType2, inputType3);
		}
	}

	/**
	 * Common state for every task-adding step: the shared type list and the WithTasks that later
	 * creates the EndTask.
	 */
	private static abstract class AbsAddTask<ResultType> extends BuilderStep<ResultType> {
		protected final WithTasks<ResultType> mWithTasks;
		protected final ArrayList<TaskTypeContainer> mTaskTypes;

		AbsAddTask(PipelineBuilder<ResultType> pipelineBuilder,
		           WithTasks<ResultType> withTasks, ArrayList<TaskTypeContainer> typeContainers) {
			super(pipelineBuilder);
			mWithTasks = withTasks;
			mTaskTypes = typeContainers;
		}
	}

	/**
	 * This builder step allows the user to declare a {@link Task} with one input.
	 */
	public static class AddIn1<ResultType, In1> extends AbsAddTask<ResultType> {
		/**
		 * The class the next task must take as input: either a pipeline input from StartInput or
		 * the single output declared by the previous task.
		 */
		private final Class<In1> mInputType1;

		AddIn1(ArrayList<TaskTypeContainer> taskTypes,
		       PipelineBuilder<ResultType> pipelineBuilder, WithTasks<ResultType> withTasks,
		       Class<In1> inputType1) {
			super(pipelineBuilder, withTasks, taskTypes);
			mInputType1 = inputType1;
		}

		/**
		 * The task's bounds require Output1<ResultType> exactly, not a subtype. Its recorded
		 * output is the builder's mResultType, which is the value EndTask.next() later compares.
		 */
		public <TaskType extends Task & Input1<In1> & Output1<ResultType>>
		EndTask<ResultType> endTask(TaskType task) {
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1).out(mPipelineBuilder.mResultType));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return mWithTasks.createEndTask();
		}

		/**
		 * Output1<? extends Out1> lets the task produce a subtype of the declared class. The
		 * returned step uses outputType1 as the input for the next task, which is how one task is
		 * linked to the next. Example: from AddIn1<String>, task(Integer.class, t) records in
		 * [String] and out [Integer], then returns AddIn1<Integer>.
		 */
		public <Out1, TaskType extends Task & Input1<In1> & Output1<? extends Out1>>
		AddIn1<ResultType, Out1> task(Class<Out1> outputType1, TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1).out(outputType1));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn1<ResultType, Out1>(mTaskTypes, mPipelineBuilder, mWithTasks, outputType1);
		}

		/**
		 * Fans one input out into two outputs. The returned AddIn2 requires the next task to
		 * accept both classes in the same order.
		 */
		public <Out1, Out2, TaskType extends Task & Input1<In1> & Output2<? extends Out1, ? extends Out2>>
		AddIn2<ResultType, Out1, Out2> task(Class<Out1> outputType1, Class<Out2> outputType2,
		                                    TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			checkParamNotNull(outputType2, "outputType2");
			checkParamNotSame(outputType1, "outputType1", outputType2, "outputType2");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1).out(outputType1, outputType2));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn2<ResultType, Out1, Out2>(mTaskTypes,
					mPipelineBuilder, mWithTasks, outputType1, outputType2);
		}

		/**
		 * Output classes are checked before anything is recorded, so rejected arguments leave both
		 * lists unchanged.
		 */
		public <Out1, Out2, Out3,
				TaskType extends Task & Input1<In1> & Output3<? extends Out1, ? extends Out2, ? extends Out3>>
		AddIn3<ResultType, Out1, Out2, Out3> task(Class<Out1> outputType1, Class<Out2> outputType2,
		                                          Class<Out3> outputType3, TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			checkParamNotNull(outputType2, "outputType2");
			checkParamNotNull(outputType3, "outputType3");
			checkParamNotSame(outputType1, "outputType1", outputType2, "outputType2");
			checkParamNotSame(outputType2, "outputType2", outputType3, "outputType3");
			checkParamNotSame(outputType1, "outputType1", outputType3, "outputType3");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1).out(outputType1, outputType2, outputType3));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn3<ResultType, Out1, Out2, Out3>(mTaskTypes,
					mPipelineBuilder, mWithTasks, outputType1, outputType2, outputType3);
		}
	}

	/**
	 * This builder step allows the user to declare a {@link Task} with two inputs.
	 */
	public static class AddIn2<ResultType, In1, In2> extends AbsAddTask<ResultType> {
		/**
		 * The two classes the next task must accept, in order. Each comes from StartInput or from
		 * the previous task's declared outputs.
		 */
		private final Class<In1> mInputType1;
		private final Class<In2> mInputType2;

		AddIn2(ArrayList<TaskTypeContainer> taskTypes,
		       PipelineBuilder<ResultType> pipelineBuilder,
		       WithTasks<ResultType> withTasks, Class<In1> inputType1, Class<In2> inputType2) {
			super(pipelineBuilder, withTasks, taskTypes);
			mInputType1 = inputType1;
			mInputType2 = inputType2;
		}

		/**
		 * Same closing rule as the one-input endTask: exactly one output, of the result type,
		 * recorded from mPipelineBuilder.mResultType.
		 */
		public <TaskType extends Task & Input2<In1, In2> & Output1<ResultType>>
		EndTask<ResultType> endTask(TaskType task) {
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1, mInputType2).out(mPipelineBuilder.mResultType));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return mWithTasks.createEndTask();
		}

		/**
		 * Merges two inputs into one output. The returned AddIn1 makes that output the next task's
		 * only input.
		 */
		public <Out1, TaskType extends Task & Input2<In1, In2> & Output1<? extends Out1>>
		AddIn1<ResultType, Out1> task(Class<Out1> outputType1, TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1, mInputType2).out(outputType1));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn1<ResultType, Out1>(mTaskTypes, mPipelineBuilder, mWithTasks, outputType1);
		}

		/**
		 * Keeps the input count at two while changing the classes to the declared outputs.
		 */
		public <Out1, Out2, TaskType extends Task & Input2<In1, In2>
				& Output2<? extends Out1, ? extends Out2>>
		AddIn2<ResultType, Out1, Out2> task(Class<Out1> outputType1, Class<Out2> outputType2,
		                                    TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			checkParamNotNull(outputType2, "outputType2");
			checkParamNotSame(outputType1, "outputType1", outputType2, "outputType2");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1, mInputType2)
					.out(outputType1, outputType2));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn2<ResultType, Out1, Out2>(mTaskTypes,
					mPipelineBuilder, mWithTasks, outputType1, outputType2);
		}

		/**
		 * All three pairs of output classes are checked, as in the three-input startInput.
		 */
		public <Out1, Out2, Out3,
				TaskType extends Task & Input2<In1, In2> & Output3<? extends Out1, ? extends Out2,
						? extends Out3>>
		AddIn3<ResultType, Out1, Out2, Out3> task(Class<Out1> outputType1, Class<Out2> outputType2,
		                                          Class<Out3> outputType3, TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			checkParamNotNull(outputType2, "outputType2");
			checkParamNotNull(outputType3, "outputType3");
			checkParamNotSame(outputType1, "outputType1", outputType2, "outputType2");
			checkParamNotSame(outputType2, "outputType2", outputType3, "outputType3");
			checkParamNotSame(outputType1, "outputType1", outputType3, "outputType3");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1, mInputType2)
					.out(outputType1, outputType2, outputType3));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn3<ResultType, Out1, Out2, Out3>(mTaskTypes, mPipelineBuilder,
					mWithTasks, outputType1, outputType2, outputType3);
		}
	}

	/**
	 * This builder step allows the user to declare a {@link Task} with three inputs.
	 */
	public static class AddIn3<ResultType, In1, In2, In3> extends AbsAddTask<ResultType> {
		/**
		 * The three input classes the next task must accept, in this order.
		 */
		private final Class<In1> mInputType1;
		private final Class<In2> mInputType2;
		private final Class<In3> mInputType3;

		AddIn3(ArrayList<TaskTypeContainer> taskTypes,
		       PipelineBuilder<ResultType> pipelineBuilder,
		       WithTasks<ResultType> withTasks, Class<In1> inputType1, Class<In2> inputType2,
		       Class<In3> inputType3) {
			super(pipelineBuilder, withTasks, taskTypes);
			mInputType1 = inputType1;
			mInputType2 = inputType2;
			mInputType3 = inputType3;
		}

		/**
		 * Closes a chain whose last task takes three inputs. The recorded entry holds all three
		 * inputs and the result type as its single output.
		 */
		public <TaskType extends Task & Input3<In1, In2, In3> & Output1<ResultType>>
		EndTask<ResultType> endTask(TaskType task) {
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1, mInputType2, mInputType3)
					.out(mPipelineBuilder.mResultType));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return mWithTasks.createEndTask();
		}

		/**
		 * Reduces three inputs to one output, recorded with all three input classes.
		 */
		public <Out1, TaskType extends Task & Input3<In1, In2, In3> & Output1<? extends Out1>>
		AddIn1<ResultType, Out1> task(Class<Out1> outputType1, TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1, mInputType2, mInputType3).out(outputType1));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn1<ResultType, Out1>(mTaskTypes, mPipelineBuilder, mWithTasks, outputType1);
		}

		/**
		 * Reduces three inputs to two outputs, and the next step is an AddIn2 over those outputs.
		 */
		public <Out1, Out2, TaskType extends Task & Input3<In1, In2, In3> & Output2<? extends Out1,
				? extends Out2>>
		AddIn2<ResultType, Out1, Out2> task(Class<Out1> outputType1, Class<Out2> outputType2,
		                                    TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			checkParamNotNull(outputType2, "outputType2");
			checkParamNotSame(outputType1, "outputType1", outputType2, "outputType2");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1, mInputType2, mInputType3)
					.out(outputType1, outputType2));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn2<ResultType, Out1, Out2>(mTaskTypes, mPipelineBuilder, mWithTasks,
					outputType1, outputType2);
		}

		/**
		 * Keeps three inputs and declares three outputs. The pairwise checks run before the entry
		 * is recorded.
		 */
		public <Out1, Out2, Out3,
				TaskType extends Task & Input3<In1, In2, In3> & Output3<? extends Out1, ? extends Out2, ? extends Out3>>
		AddIn3<ResultType, Out1, Out2, Out3> task(Class<Out1> outputType1, Class<Out2> outputType2,
		                                          Class<Out3> outputType3, TaskType task) {
			checkParamNotNull(outputType1, "outputType1");
			checkParamNotNull(outputType2, "outputType2");
			checkParamNotNull(outputType3, "outputType3");
			checkParamNotSame(outputType1, "outputType1", outputType2, "outputType2");
			checkParamNotSame(outputType2, "outputType2", outputType3, "outputType3");
			checkParamNotSame(outputType1, "outputType1", outputType3, "outputType3");
			mTaskTypes.add(new TaskTypeContainer().in(mInputType1, mInputType2, mInputType3)
					.out(outputType1, outputType2, outputType3));
			this.mPipelineBuilder.getTasks().add(checkParamNotNull(task, "task"));
			return new AddIn3<ResultType, Out1, Out2, Out3>(mTaskTypes,
					mPipelineBuilder, mWithTasks, outputType1, outputType2, outputType3);
		}
	}

	/**
	 * Only the endTask methods call this. It is protected, so a subclass can override it to return
	 * a different EndTask.
	 */
	protected EndTask<ResultType> createEndTask() {
		return new EndTask<ResultType>(mPipelineBuilder, this);
	}

	/**
	 * Called from EndTask.next(). A subclass can override it to supply a FinishBuild whose build()
	 * makes a different Pipeline type.
	 */
	protected FinishBuild<ResultType, ? extends Pipeline<ResultType>> createFinishBuild() {
		return new FinishBuild<>(mPipelineBuilder);
	}

	/**
	 * This builder step marks the end of the task list.
	 */
	public static class EndTask<ResultType> extends BuilderStepNext<ResultType,
			FinishBuild<ResultType, ? extends Pipeline<ResultType>>> {

		/**
		 * Kept so next() can call createFinishBuild on the same WithTasks, which lets an
		 * overridden factory take effect.
		 */
		protected final WithTasks<ResultType> mWithTasks;
		private final ArrayList<TaskTypeContainer> mTaskTypes;

		protected EndTask(PipelineBuilder<ResultType> pipelineBuilder,
		                  WithTasks<ResultType> withTasks) {
			super(pipelineBuilder);
			mWithTasks = withTasks;
			mTaskTypes = withTasks.mTaskTypes;
		}

		/**
		 * @return A new {@link FinishBuild} instance.
		 */
		@Override
		public FinishBuild<ResultType, ? extends Pipeline<ResultType>> next() {
			// The builder's task list must not be empty; a builder without tasks cannot move to
			// FinishBuild.
			checkArgument(mPipelineBuilder.getTasks().size() > 0, "No task has been set.");
			checkArgument(mTaskTypes.size() > 0, "No task has been set.");
			// Only the latest entry is checked, because earlier step objects stay usable and may
			// have appended more tasks after endTask was called.
			ArrayList<Class> outputTypes = mTaskTypes.get(mTaskTypes.size() - 1).outputTypes;
			checkArgument(outputTypes.size() == 1, "The last task must have one output type.");
			// Compared with == because Class objects are compared by identity. Example: with
			// result type String.class, an endTask entry records out [String.class], so both
			// checks pass.
			checkArgument(outputTypes.get(0) == mPipelineBuilder.mResultType,
					"The last task's output type must be %s", mPipelineBuilder.mResultType);
			return mWithTasks.createFinishBuild();
		}
	}
}
