package com.lanlarex.janoslib.collections;

import java.util.ArrayList;

/**
 * First in, first out list. Items stay readable by index until they are taken off the front.
 */
public class Queue<T> {
	private final ArrayList<T> _items = new ArrayList<>();

	public void enqueue(T item) {
		_items.add(item);
	}

	/**
	 * Takes the front item off the queue, or gives null when the queue is empty.
	 */
	public T dequeue() {
		return _items.isEmpty() ? null : _items.remove(0);
	}

	/**
	 * The front item without taking it, or null when the queue is empty.
	 */
	public T peek() {
		return _items.isEmpty() ? null : _items.get(0);
	}

	public T elementAt(int index) {
		return _items.get(index);
	}

	public int size() {
		return _items.size();
	}

	public boolean isEmpty() {
		return _items.isEmpty();
	}

	public void clear() {
		_items.clear();
	}
}
