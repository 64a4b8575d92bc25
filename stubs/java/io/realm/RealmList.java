package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm's RealmList (io.realm), in memory, for running the app under Robolectric on the
 * JVM. The list type of to-many fields in the app's model classes. It is an ordinary mutable list
 * (Gson fills it through its no-argument constructor and add); in a stored object it holds the
 * stored elements, and deleting an element from the realm removes it from the list.
 *
 * @param <E> element type
 */
public class RealmList<E> extends AbstractList<E> {

    final List<E> items = new ArrayList<>();

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
        modCount++;
    }

    @Override
    public E set(int index, E element) {
        return items.set(index, element);
    }

    @Override
    public E remove(int index) {
        modCount++;
        return items.remove(index);
    }

    /** The first element; an empty list throws IndexOutOfBoundsException. */
    public E first() {
        if (items.isEmpty()) {
            throw new IndexOutOfBoundsException("This list is empty.");
        }
        return items.get(0);
    }
}
