/*
 * Checks that addToArray returns an array whose runtime type is the given class, so callers can
 * cast it, and that a null array gives a one-element array.
 */
package source.util;

import org.junit.Test;

import static org.junit.Assert.*;

public class ArrayUtilsTest {

	@Test
	public void addToArrayAppendsIntoArrayOfTheGivenType() {
		Object[] grown = ArrayUtils.addToArray(new String[] { "View Times" }, "Remove Saved Trip", String.class);
		// Callers cast the result, e.g. to String[] for a context menu.
		String[] items = (String[]) grown;
		assertArrayEquals(new String[] { "View Times", "Remove Saved Trip" }, items);
		assertArrayEquals(new Integer[] { 4 }, ArrayUtils.addToArray(null, 4, Integer.class));
	}
}
