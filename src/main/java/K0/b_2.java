package K0;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.TreeMap;

/**
 * Renamed byte-array pool: a lends an array of at least the asked size, b takes it back for
 * reuse. Returned arrays are kept up to a total of MAX_BYTES; beyond that they are dropped.
 */
public class b_2 {
    private static final int MAX_BYTES = 4 * 1024 * 1024;

    private final TreeMap<Integer, ArrayDeque<byte[]>> free = new TreeMap<>();
    private int freeBytes;

    /**
     * Lends an array of at least size bytes: the smallest kept one that is large enough, or a new
     * one.
     */
    public synchronized byte[] a(int size) {
        Map.Entry<Integer, ArrayDeque<byte[]>> entry = free.ceilingEntry(size);
        if (entry == null) {
            return new byte[size];
        }
        byte[] array = entry.getValue().poll();
        if (entry.getValue().isEmpty()) {
            free.remove(entry.getKey());
        }
        freeBytes -= array.length;
        return array;
    }

    /**
     * Takes back an array lent by a (or any other array) for later use.
     */
    public synchronized void b(byte[] array) {
        if (array == null || freeBytes + array.length > MAX_BYTES) {
            return;
        }
        ArrayDeque<byte[]> arrays = free.get(array.length);
        if (arrays == null) {
            arrays = new ArrayDeque<>();
            free.put(array.length, arrays);
        }
        arrays.push(array);
        freeBytes += array.length;
    }
}
