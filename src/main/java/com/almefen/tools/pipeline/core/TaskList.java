/*
 * Wraps an ArrayList of tasks so that one observer stays registered on every task the list holds:
 * the public constructor copies the given list and subscribes the observer to each task, mutators
 * add or remove the observer as tasks enter or leave, and read methods delegate unchanged.
 * Pipeline uses it to find a task's successor and to recognise the last task. Changes made through
 * iterator, listIterator or subList bypass this bookkeeping.
 */
package com.almefen.tools.pipeline.core;

import com.almefen.tools.pipeline.task.Task;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Observer;

public class TaskList implements List<Task> {

	private final ArrayList<Task> mTasks;
	private final Observer mObserver;

	public TaskList(List<? extends Task> tasks, Observer observer) {
		this(new ArrayList<Task>(tasks), observer, true);
	}

	private TaskList(ArrayList<Task> tasks, Observer observer, boolean addObserver) {
		mTasks = tasks;
		mObserver = observer;
		if (addObserver) {
			for (int i = 0; i < mTasks.size(); i++) {
				Task task = mTasks.get(i);
				task.addObserver(mObserver);
			}
		}
	}

	/**
	 * Uses the first equal occurrence, so a task listed twice always yields the successor of its
	 * first position; returns null for the last task or one not in the list.
	 */
	public Task getNext(Task task) {
		int idx = mTasks.indexOf(task);
		return (idx > -1 && idx + 1 < size()) ? mTasks.get(idx + 1) : null;
	}

	public void trimToSize() {
		mTasks.trimToSize();
	}

	public void ensureCapacity(int minCapacity) {
		mTasks.ensureCapacity(minCapacity);
	}

	public int size() {
		return mTasks.size();
	}

	public boolean isEmpty() {
		return mTasks.isEmpty();
	}

	/**
	 * Compares the first index with size() - 1, so on an empty list any task counts as last, since
	 * both sides are -1.
	 */
	public boolean isLast(Task task) {
		return indexOf(task) == size() - 1;
	}

	public boolean contains(Object o) {
		return mTasks.contains(o);
	}

	public int indexOf(Object o) {
		return mTasks.indexOf(o);
	}

	public int lastIndexOf(Object o) {
		return mTasks.lastIndexOf(o);
	}

	/**
	 * The clone gets its own backing list holding the same tasks but skips subscribing, because
	 * those tasks already carry the observer.
	 */
	public Object clone() {
		return new TaskList((ArrayList) mTasks.clone(), mObserver, false);
	}

	public Object[] toArray() {
		return mTasks.toArray();
	}

	public <T> T[] toArray(T[] a) {
		return mTasks.toArray(a);
	}

	public Task get(int index) {
		return mTasks.get(index);
	}

	/**
	 * Unsubscribes the old task before subscribing the new one, so setting a task over itself
	 * leaves it subscribed.
	 */
	public Task set(int index, Task element) {
		mTasks.get(index).deleteObserver(mObserver);
		element.addObserver(mObserver);
		return mTasks.set(index, element);
	}

	public boolean add(Task task) {
		task.addObserver(mObserver);
		return mTasks.add(task);
	}

	public void add(int index, Task element) {
		element.addObserver(mObserver);
		mTasks.add(index, element);
	}

	public Task remove(int index) {
		Task task = mTasks.remove(index);
		task.deleteObserver(mObserver);
		return task;
	}

	public boolean remove(Object o) {
		int indexOf = mTasks.indexOf(o);
		if (indexOf > -1) {
			remove(indexOf);
			return true;
		}
		return false;
	}

	public void clear() {
		for (Task task : mTasks) {
			task.deleteObserver(mObserver);
		}
		mTasks.clear();
	}

	public boolean addAll(Collection<? extends Task> c) {
		for (Task task : c) {
			task.addObserver(mObserver);
		}
		return mTasks.addAll(c);
	}

	public boolean addAll(int index, Collection<? extends Task> c) {
		for (Task task : c) {
			task.addObserver(mObserver);
		}
		return mTasks.addAll(index, c);
	}

	public boolean removeAll(Collection<?> c) {
		for (Object task : c) {
			if (task instanceof Task) {
				((Task) task).deleteObserver(mObserver);
			}
		}
		return mTasks.removeAll(c);
	}

	public boolean retainAll(Collection<?> c) {
		for (Task task : mTasks) {
			if (!c.contains(task)) {
				task.deleteObserver(mObserver);
			}
		}
		return mTasks.retainAll(c);
	}

	public ListIterator<Task> listIterator(int index) {
		return mTasks.listIterator(index);
	}

	public ListIterator<Task> listIterator() {
		return mTasks.listIterator();
	}

	public Iterator<Task> iterator() {
		return mTasks.iterator();
	}

	public List<Task> subList(int fromIndex, int toIndex) {
		return mTasks.subList(fromIndex, toIndex);
	}

	public boolean containsAll(Collection<?> c) {
		return mTasks.containsAll(c);
	}
}
