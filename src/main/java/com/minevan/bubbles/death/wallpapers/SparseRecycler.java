package com.minevan.bubbles.death.wallpapers;

import java.util.Arrays;

/**
 * Keeps created elements for list indexes, either one slot per index or, when the list is too
 * large, a fixed ring of slots shared by index modulo length.
 */
public abstract class SparseRecycler<E>
{
	private int minCapacity;
	private int maxCapacity;
	private int size;
	private E[] elements;
	private int[] positions;

	/**
	 * @param minCapacity the ring's least length and the step the array grows by
	 * @param maxCapacity the largest list kept with one slot per index
	 */
	protected SparseRecycler(int minCapacity, int maxCapacity)
	{
		this.minCapacity = minCapacity;
		this.maxCapacity = maxCapacity;
	}

	/** Ensure that the elements array can hold the given capacity, and record the list size. */
	public final void ensureCapacity(int capacity, int size)
	{
		// Growth rounds up to the next multiple above capacity, e.g. minCapacity 10 and capacity
		// 25 give 10 * (2 + 1) = 30.
		if (elements != null && capacity > elements.length) {
			// Resizing the array
			int newCapacity = minCapacity * (capacity / minCapacity + 1);

			// In ring mode each kept element moves to its position modulo the new length; slots
			// with no position have their element recycled.
			if (positions != null) {
				// Resizing a fixed size array, so need to shuffle positions

				if (elements == null || elements.length < positions.length) {
					throw new IllegalStateException("positions.length > elements.length");
				}

				E[] newElements = newArray(newCapacity);
				int[] newPositions = new int[newCapacity];
				Arrays.fill(newPositions, -1);
				for (int i = 0; i < positions.length; i++) {
					int pos = positions[i];
					if (pos != -1) {
						// Two positions that land on the same new slot leave only the later one;
						// e.g. with length 30, positions 5 and 35 both map to 5.
						int newIndex = pos % newCapacity;
						newElements[newIndex] = elements[i];
						newPositions[newIndex] = pos;
					} else {
						E element = elements[i];
						if (element != null) {
							recycleElement(element);
						}
					}
				}
				elements = newElements;
				positions = newPositions;
			} else if (elements != null) {
				// Resizing an array that can grow

				E[] newElements = newArray(newCapacity);
				System.arraycopy(elements, 0, newElements, 0, elements.length);
				elements = newElements;
			}
		}

		if (elements == null) {
			// No elements set yet, make space
			if (size <= Math.max(capacity, maxCapacity)) {
				// Growable array
				int newQueueCapacity = Math.max(size, capacity);
				elements = newArray(newQueueCapacity);
				positions = null;
			} else {
				// Fixed size array

				int newQueueCapacity = Math.max(capacity, minCapacity);
				elements = newArray(newQueueCapacity);
				positions = new int[newQueueCapacity];
				Arrays.fill(positions, -1);
			}
		}

		// Recorded last, so a later call with a larger size does not switch modes once the array
		// exists.
		this.size = size;
	}

	/**
	 * Create a new element object that will go in the elements array.
	 */
	protected abstract E createElement();

	/**
	 * Recycle an element that is no longer necessary (e.g. because the dataset changed or the object was resized).
	 */
	protected abstract void recycleElement(E element);

	/**
	 * Create a new array which will hold our elements.
	 */
	protected abstract E[] newArray(int length);

	/** Make sure an element exists for the index; the element that held its slot may get recycled. Always returns null. */
	public final E get(int index)
	{
		// Ensure we have enough space for this index.
		ensureCapacity(elements != null ? elements.length : minCapacity, size);

		// With one slot per index the index must be below elements.length.
		if (elements != null) {
			if (elements.length >= size) {
				// The entire list will fit into the elements array, so we don't need any positions

				if (elements[index] == null) {
					elements[index] = createElement();
				}

				return null;
			} else {
				// The elements array is smaller than the list (fixed capacity), so element at an index
				// might change between refreshes. positions is used to check this.
				int newIndex = index % elements.length;
				if (elements[newIndex] != null) {
					// The recycled element stays in the slot and is reused for the new index.
					if (positions == null || positions[newIndex] != index) {
						// This slot is being taken over by another index
						recycleElement(this.elements[newIndex]);
					}
				} else {
					elements[newIndex] = createElement();
				}

				if (positions != null) {
					positions[newIndex] = index;
				}

				return null;
			}
		} else {
			return null;
		}
	}
}
