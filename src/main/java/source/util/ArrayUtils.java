/*
 * Holds one static helper that appends an element by copying into a new array; the input array is
 * never changed.
 */
package source.util;

import java.lang.reflect.Array;

/**
 * Array helpers
 */
public class ArrayUtils {

	/**
	 * Returns a new array of the given component type holding the elements of arr followed by
	 * elem. A null arr counts as empty. The runtime type of the result is T[], so callers may cast
	 * it, e.g. to String[].
	 */
	@SuppressWarnings("unchecked")
	public static <T> T[] addToArray(T[] arr, T elem, Class<T> type) {
		int length = arr == null ? 0 : arr.length;
		T[] result = (T[]) Array.newInstance(type, length + 1);
		if (length > 0) {
			System.arraycopy(arr, 0, result, 0, length);
		}
		// Stored even when elem is null.
		result[length] = elem;
		return result;
	}
}
