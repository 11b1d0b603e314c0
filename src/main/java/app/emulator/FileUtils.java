package app.emulator;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;

/**
 * List helpers that take a predicate: find, removeIf and filter; and convert, which maps an array.
 */
public final class FileUtils {

    private FileUtils() {
    }

    public interface FileFilter<T> {
        boolean accept(T item);
    }

    /**
     * The first item that passes, or null. find and removeIf hold the list's lock, so a
     * Collections.synchronizedList may change on other threads meanwhile.
     */
    public static <T> T find(List<T> list, FileFilter<T> filter) {
        synchronized (list) {
            for (T item : list) {
                if (filter.accept(item)) return item;
            }
        }
        return null;
    }

    /** Removes every item that passes; true when one was removed. */
    public static <T> boolean removeIf(List<T> list, FileFilter<T> filter) {
        boolean removed = false;
        synchronized (list) {
            for (Iterator<T> it = list.iterator(); it.hasNext(); ) {
                if (filter.accept(it.next())) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /** A new list of the items that pass, in their order. */
    public static <T> List<T> filter(List<T> list, FileFilter<T> filter) {
        List<T> result = new ArrayList<>();
        for (T item : list) {
            if (filter.accept(item)) result.add(item);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static <T, R> R[] convert(T[] items, Class<R> type, Function<T, R> mapper) {
        R[] result = (R[]) Array.newInstance(type, items.length);
        for (int i = 0; i < items.length; i++) {
            result[i] = mapper.apply(items[i]);
        }
        return result;
    }
}
