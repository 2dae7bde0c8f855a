package fabrica.utils;

/**
 * Array-backed pool: items[0..size) are live, and the objects past size are kept for reuse by
 * alloc.
 */
public abstract class Pool<T> {
	public T[] items;
	public int size;

	protected abstract T[] createArray(int size);

	protected abstract T create();

	/**
	 * Returns the pooled object at index size, created only when that slot is still empty.
	 */
	public T alloc() {
		if (items == null) {
			items = createArray(16);
		} else if (size == items.length) {
			T[] newItems = createArray(items.length * 2);
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
		T item = items[size];
		if (item == null) {
			item = items[size] = create();
		}
		size++;
		return item;
	}

	/**
	 * Takes the last live item, or null when empty; it stays pooled for the next alloc.
	 */
	public T poll() {
		return size > 0 ? items[--size] : null;
	}

	/**
	 * Swaps the last live item into index, so order is not kept.
	 */
	public void free(int index) {
		size--;
		T item = items[index];
		items[index] = items[size];
		items[size] = item;
	}

	public void dispose() {
		size = 0;
	}
}
