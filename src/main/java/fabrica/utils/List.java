package fabrica.utils;

import fabrica.api.message.EntityState;
import fabrica.network.Message;
import fabrica.network.io.MessageInputStream;
import fabrica.network.io.MessageOutputStream;

import java.io.IOException;

/**
 * A generic resizable array list.
 *
 * @param <T> the type of object held by this list.
 */
public abstract class List<T> extends Message {

    /** The item array. */
    public T[] items = createArray(16);

    /** The number of active, valid items in the array. */
    public int size = 0;

    /**
     * Adds an item to the end of this list, expanding the array when it is full.
     *
     * @param item the item to add
     */
    public void add(T item) {
        // When full, the array grows by 16 and the old items are copied across.
        if (size >= items.length)
            expandCapacity();
        items[ size ] = item;
        size++;
    }

    /**
     * Replaces the item at the specified index in this list.
     *
     * @param index the index to replace the item at
     * @param item the item to replace in the array
     */
    public void replace(int index, T item){
        // Grows by 16 at most once and leaves size unchanged, so index must be below items.length
        // + 16.
        if (index >= items.length){
            expandCapacity();
        }

        items[index] = item;
    }

    /**
     * Expands the capacity of this List by 16.
     */
    private void expandCapacity() {
        T[] temp = createArray(items.length + 16);

        System.arraycopy(items, 0, temp, 0, items.length);

        items = temp;
    }

    /**
     * Removes the specified item from this list.  The order of the items in
     * the list is not maintained.
     *
     * @param entity the entity to remove
     */
    public void remove(EntityState entity) {
        for (int i = 0; i < size; i++){
            // Matches by identity, not equals, and removes only the first match.
            if (items[i] == entity) {
                remove(i);
                break;
            }
        }
    }

    /**
     * Removes the item at the specified index from this list.  The order of
     * the items in the list is not maintained.  The removed item is swapped
     * with the last item in the array and the size is reduced.
     *
     * @param index the index for the item to remove
     */
    public void remove(int index) {
        // No bounds check: index must be below size and size above zero. The last item fills the
        // gap.
        size--;
        T temp = items[ index ];
        items[ index ] = items[ size ];
        items[ size ] = temp;
    }

    /**
     * Clears the list
     */
    public void clear() {
        size = 0;
        for (int i = 0; i < items.length; i++)
            items[i] = null;
    }

    /**
     * Does not grow the array. Slots below the new size keep whatever they held, and those at or
     * above it are nulled.
     */
    public void resize(int size) {
        this.size = size;
        for (int i = size; i < items.length; i++)
            items[i] = null;
    }

    /**
     * Creates a generic array for the list with the specified size.
     *
     * @param size the size of the array to create
     * @return the new array
     */
    protected abstract T[] createArray(int size);

    /**
     * Both do nothing, so a List sent as a Message carries none of its items.
     */
    @Override public void read(MessageInputStream in, short version) throws IOException { }
    @Override public void write(MessageOutputStream out) throws IOException { }

}
