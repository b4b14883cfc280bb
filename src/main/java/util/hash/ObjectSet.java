/*
 * Keeps a set of objects in an open-addressing table whose length is a power of two, so a hash
 * becomes an index by masking with length - 1. Keys cannot be null, since add and remove call
 * key.hashCode(). Collisions are resolved by linear probing, and add doubles the table once size
 * reaches threshold. remove closes gaps by shifting keys backwards instead of leaving markers, so
 * every probe run stays unbroken.
 */
package util.hash;

public final class ObjectSet<T> {
    /**
     * Each slot holds a key or null; the length is always a power of two, and mask equals length -
     * 1.
     */
    public T[] table;
    public int size;

    public final float loadFactor;
    public int threshold;
    public int mask;
    public ObjectSet() {
        this(16, 0.75f);
    }

    public ObjectSet(int initialCapacity, float loadFactor) {
        this.loadFactor = loadFactor;

        int tableSize = MathUtils.nextPowerOfTwo(initialCapacity);

        mask = tableSize - 1;
        // With the default constructor: tableSize 16, mask 15, threshold 12.
        threshold = (int)(tableSize * loadFactor);

        // Initialize the keys array.
        table = (T[])new Object[tableSize];
    }

    /**
     * Multiplies by a fixed odd constant, then XORs the high half into the low half, so a small
     * mask still depends on the upper bits of hashCode.
     */
    static public int hash(int x) {
        int h = x * -1640531527;
        return h ^ h >>> 16;
    }

    public boolean add (T key) {
        final T[] table = this.table;
        int index = hash(key.hashCode()) & mask;
        T other = table[index];
        if (other != null) {
            if (other.equals(key)) return false;
            // Linear probing until a free slot or the key itself is found
            while (true) {
                index = (index + 1) & mask;
                if ((other = table[index]) == null) break;
                if (other.equals(key)) return false;
            }
        }
        table[index] = key;
        // With the defaults, the 12th distinct add reaches threshold 12 and doubles the table to
        // 32, with threshold 24.
        if (++size >= threshold) rehash();
        return true;
    }

    /**
     * Returns the backing array itself, nulls included, so callers must skip empty slots. A later
     * rehash replaces the array, and this one is then out of date.
     */
    public Object[] getKeys() {
        return table;
    }

    public void rehash() {
        final T[] oldTable = table;
        int oldCapacity = oldTable.length;
        int newCapacity = oldCapacity << 1;
        int newMask = newCapacity - 1;
        Object[] newTable = new Object[newCapacity];

        // Walks the old table from the end, skipping nulls, and stops after size keys, which
        // relies on exactly size non-null slots. The keys are known to be distinct, so each is
        // placed in the first free slot its probe reaches, with no equality checks.
        for (int i = size; i-- > 0;) {
            while (oldTable[--oldCapacity] == null);
            Object key = oldTable[oldCapacity];
            int index = hash(key.hashCode()) & newMask;
            if (newTable[index] != null) {
                do {
                    index = ++index & newMask;
                } while (newTable[index] != null);
            }
            newTable[index] = oldTable[oldCapacity];
        }

        this.mask = newMask;
        threshold = (int)(newCapacity * loadFactor);
        table = (T[])newTable;
    }

    public boolean remove(T key) {
        final T[] table = this.table;
        int index = hash(key.hashCode()) & mask;
        T other = table[index];
        if (other == null) return false;
        // The probe follows the same path add used and stops at the first null, which is only
        // correct because shiftKeys leaves no gaps inside a run.
        if (other.equals(key)) return shiftKeys(index, table, mask);
        while (true) {
            index = index + 1 & mask;
            if ((other = table[index]) == null) return false;
            if (other.equals(key)) return shiftKeys(index, table, mask);
        }
    }

    // Closes the gap left at index by moving later probed keys back
    public boolean shiftKeys(int index, T[] table, int mask) {
        // Called only after the key has been found, so size drops once up front; the method always
        // returns true.
        --size;
        while (true) {
            int e = index + 1;
            T key;
            while (true) {
                e &= mask;
                key = table[e];
                if (key == null) {
                    table[index] = null;
                    return true;
                }
                int slot = hash(key.hashCode()) & mask;
                // The key at e moves into the gap only if its home slot is not cyclically within
                // (index, e]; otherwise the move would place it before its home. The else branch
                // handles e having wrapped past the end to 0. For example, with mask 7 and the gap
                // at 2, a key at 3 with home 3 stays. A key at 4 with home 1 moves to 2, and slot
                // 4 becomes the new gap.
                if (index <= e) {
                    if (index >= slot || slot > e) break;
                } else if (index >= slot && slot > e) {
                    break;
                }
                e += 1;
            }
            table[index] = key;
            index = e;
        }
    }

}
