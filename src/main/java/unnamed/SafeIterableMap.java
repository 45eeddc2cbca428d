/*
 * Keeps key-value pairs in a doubly linked list in insertion order, with linear lookup by key, and
 * allows removal during iteration. Each iterator it returns is registered in a weak map, and
 * remove notifies every live iterator before unlinking the node. Ascending and descending
 * iterators stop at the end that existed when they were made. The iterator with additions follows
 * next links live, so it also reaches entries added later. Entries are immutable, and putIfAbsent
 * never replaces a value.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    Entry2<K, V> head;
    private Entry2<K, V> tail;
    /**
     * Weak keys let iterators the caller no longer holds drop out without explicit deregistration.
     */
    private WeakHashMap<SupportRemove<K, V>, Boolean> mIterators = new WeakHashMap();
    /**
     * Incremented in addEntry and decremented in remove; size reads it directly.
     */
    private int count = 0;

    static class Entry2<K, V> implements Map.Entry<K, V> {
        @NonNull
        final K key;
        @NonNull
        final V value;
        Entry2<K, V> next;
        Entry2<K, V> prev;

        Entry2(@NonNull K key, @NonNull V value) {
            this.key = key;
            this.value = value;
        }

        /**
         * Equal only to another Entry2 with equal key and value.
         */
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Entry2)) {
                return false;
            }
            Entry2 other = (Entry2) obj;
            if (!this.key.equals(other.key)) {
                return false;
            }
            return this.value.equals(other.value);
        }

        @NonNull
        public K getKey() {
            return this.key;
        }

        @NonNull
        public V getValue() {
            return this.value;
        }

        /**
         * Key hash XOR value hash, the standard Map.Entry formula.
         */
        public int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        public V setValue(V object) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    /**
     * Compares entries pairwise in iteration order, so [a=1, b=2] and [b=2, a=1] are not equal
     * even with the same contents.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        boolean isMap = object instanceof SafeIterableMap;
        boolean result = false;
        if (!isMap) {
            return false;
        }
        SafeIterableMap<K, V> safeIterableMap = (SafeIterableMap<K, V>) object;
        if (this.size() != safeIterableMap.size()) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator = this.iterator();
        Iterator<Map.Entry<K, V>> otherIterator = safeIterableMap.iterator();
        while (iterator.hasNext() && otherIterator.hasNext()) {
            object = iterator.next();
            Map.Entry<K, V> otherEntry = otherIterator.next();
            if (object == null && otherEntry != null) return result;
            if (object != null && !object.equals(otherEntry)) {
                return result;
            }
        }
        // Both iterators must be exhausted together.
        result = !iterator.hasNext() && !otherIterator.hasNext();
        return result;
    }

    /**
     * When the key exists, its current value is returned unchanged; null means the pair was added.
     */
    public V putIfAbsent(@NonNull K object, @NonNull V v) {
        Entry2<K, V> existing = this.find(object);
        if (existing != null) {
            return existing.value;
        }
        this.addEntry(object, v);
        return null;
    }

    /**
     * Null when empty.
     */
    public Map.Entry<K, V> eldest() {
        return this.head;
    }

    /**
     * Walks from head using key.equals, so each lookup is O(n).
     */
    protected Entry2<K, V> find(K k) {
        for (Entry2<K, V> entry = this.head; entry != null; entry = entry.next) {
            if (!entry.key.equals(k)) continue;
            return entry;
        }
        return null;
    }

    public SafeIterableMap<K, V>.IteratorWithAdditions iteratorWithAdditions() {
        IteratorWithAdditions iteratorWithAdditions = new IteratorWithAdditions();
        this.mIterators.put(iteratorWithAdditions, false);
        return iteratorWithAdditions;
    }

    public Map.Entry<K, V> newest() {
        return this.tail;
    }
    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Starts at tail and stops at the head that existed at creation.
        DescendingIterator descendingIterator = new DescendingIterator(this.tail, this.head);
        this.mIterators.put((SupportRemove<K, V>) descendingIterator, false);
        return descendingIterator;
    }
    /**
     * Does no duplicate check, so callers such as putIfAbsent must call find first.
     */
    protected Entry2<K, V> addEntry(@NonNull K k, @NonNull V v) {
        Entry2<K, V> newEntry = new Entry2<K, V>(k, v);
        ++this.count;
        SafeIterableMap.Entry2<K, V> last = this.tail;
        if (last == null) {
            this.head = newEntry;
            this.tail = newEntry;
            return newEntry;
        }
        last.next = newEntry;
        newEntry.prev = last;
        this.tail = newEntry;
        return newEntry;
    }
    /**
     * Returns null when the key is absent; otherwise it returns the removed value.
     */
    public V remove(@NonNull K p) {
        Entry2<K, V> remove = find(p);
        if (remove == null) {
            return null;
        }
        count--;
        // Iterators are notified while the node is still linked, because their step logic reads
        // its next and prev.
        if (!mIterators.isEmpty()) {
            Iterator<SupportRemove<K, V>> iterator = this.mIterators.keySet().iterator();
            while (iterator.hasNext()) {
                iterator.next().onNodeRemoved(remove);
            }
        }
        // Relinks the neighbours, or moves head or tail when the node was at an end.
        if (remove.prev != null) {
            remove.prev.next = remove.next;
        } else {
            head = remove.next;
        }
        if (remove.next != null) {
            remove.next.prev = remove.prev;
        } else {
            tail = remove.prev;
        }
        // The removed node's links are cleared after all iterators have moved off it.
        remove.next = null;
        remove.prev = null;
        return remove.value;
    }
    @Override
    public int hashCode() {
        // Sums entry hashes, so equal maps, which hold equal entries, give equal hashes.
        int hash = 0;
        Iterator<Map.Entry<K, V>> iterator = this.iterator();
        while (iterator.hasNext()) {
            hash += iterator.next().hashCode();
        }
        return hash;
    }

    @Override
    @NonNull
    public Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.mIterators.put(ascendingIterator, false);
        return ascendingIterator;
    }

    public int size() {
        return this.count;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("[");
        Iterator<Map.Entry<K, V>> iterator = this.iterator();
        while (iterator.hasNext()) {
            stringBuilder.append((Object) iterator.next().toString());
            if (iterator.hasNext()) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    /**
     * Unlike the other iterators it keeps no end bound, so entries added during iteration are
     * visited.
     */
    private class IteratorWithAdditions implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        private boolean beforeFirst = true;
        private Entry2<K, V> current;

        IteratorWithAdditions() {
        }

        /**
         * Before the first next it depends only on head; after that, on whether current has a
         * successor.
         */
        public boolean hasNext() {
            if (this.beforeFirst) {
                if (head == null) return false;
                return true;
            }
            Entry2 entry = this.current;
            if (entry == null) return false;
            if (entry.next == null) return false;
            return true;
        }

        @Override
        public void onNodeRemoved(@NonNull Entry2<K, V> entry) {
            Entry2<K, V> removedCurrent = this.current;
            if (entry == removedCurrent) {
                // Steps back to the predecessor so the following next resumes after it. With no
                // predecessor, iteration restarts from head.
                this.current = removedCurrent.prev;
                this.beforeFirst = this.current == null;
            }
        }

        public Map.Entry<K, V> next() {
            if (this.beforeFirst) {
                this.beforeFirst = false;
                this.current = head;
            } else {
                Entry2 entry;
                entry = this.current;
                entry = entry != null ? entry.next : null;
                this.current = entry;
            }
            return this.current;
        }
    }

    static interface SupportRemove<K, V> {
        public void onNodeRemoved(@NonNull Entry2<K, V> entry);
    }

    static class AscendingIterator<K, V> extends BaseIterator<K, V> {
        AscendingIterator(Entry2<K, V> start, Entry2<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Entry2<K, V> backward(Entry2<K, V> entry) {
            return entry.prev;
        }

        @Override
        Entry2<K, V> forward(Entry2<K, V> entry) {
            return entry.next;
        }
    }

    private static class DescendingIterator<K, V> extends BaseIterator<K, V> {
        DescendingIterator(Entry2<K, V> start, Entry2<K, V> expectedEnd) {
            super(start, expectedEnd);
        }
        @Override
        Entry2<K, V> backward(Entry2<K, V> entry) {
            return entry.next;
        }
        @Override
        Entry2<K, V> forward(Entry2<K, V> entry) {
            return entry.prev;
        }
    }

    private static abstract class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>>, SupportRemove<K, V> {
        /**
         * Tail (or head when descending) as seen at creation; the iterator stops after returning
         * it.
         */
        Entry2<K, V> expectedEnd;
        Entry2<K, V> nextEntry;
        BaseIterator(Entry2<K, V> start, Entry2<K, V> expectedEnd) {
            this.expectedEnd = expectedEnd;
            this.nextEntry = start;
        }
        @Override
        public boolean hasNext() {
            return nextEntry != null;
        }
        /**
         * Order matters: expectedEnd is pulled back before nextEntry advances, so nextNode sees
         * the new bound. Example with A,B,C after A is returned: removing C sets the end to B, so
         * B is returned last. Removing B instead moves next to C.
         */
        @Override
        public void onNodeRemoved(@NonNull Entry2<K, V> entry) {
            if (expectedEnd == entry && entry == nextEntry) {
                nextEntry = null;
                expectedEnd = null;
            }
            if (expectedEnd == entry) {
                expectedEnd = backward(expectedEnd);
            }
            if (nextEntry == entry) {
                nextEntry = nextNode();
            }
        }
        /**
         * Returns null once the bound entry has been reached or the bound was cleared.
         */
        private Entry2<K, V> nextNode() {
            if (nextEntry == expectedEnd || expectedEnd == null) {
                return null;
            }
            return forward(nextEntry);
        }
        @Override
        public Map.Entry<K, V> next() {
            Map.Entry<K, V> result = nextEntry;
            nextEntry = nextNode();
            return result;
        }
        abstract SafeIterableMap.Entry2<K, V> backward(SafeIterableMap.Entry2<K, V> selfValue);
        abstract SafeIterableMap.Entry2<K, V> forward(SafeIterableMap.Entry2<K, V> selfValue);
    }
}
