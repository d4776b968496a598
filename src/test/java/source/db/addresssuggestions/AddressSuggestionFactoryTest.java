/*
 * Checks AddressSuggestionFactory on a Robolectric database: adding the same text twice keeps one
 * row, lookups are case sensitive, and retrieveAll returns the addresses sorted by their text.
 */
package source.db.addresssuggestions;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AddressSuggestionFactoryTest {

	@Test
	public void addressesAreKeptOnceEachAndListedInTextOrder() {
		AddressSuggestionFactory factory = new AddressSuggestionFactory(RuntimeEnvironment.getApplication());
		factory.buildTable();
		factory.addAddress("Northgate Mall, 7th Street");
		factory.addAddress("215 4th Street, Pinehaven");
		factory.addAddress("Northgate Mall, 7th Street");
		factory.addAddress("northgate mall, 7th street");
		// A second buildTable leaves the rows alone.
		factory.buildTable();

		// "2" sorts before "N" and upper case before lower case, so the lower-case variant comes
		// last. The exact duplicate appears only once.
		assertEquals(List.of("215 4th Street, Pinehaven", "Northgate Mall, 7th Street", "northgate mall, 7th street"), factory.retrieveAll());
		assertTrue(factory.doesAddressExist("215 4th Street, Pinehaven"));
		// Differs only by a lower-case "s", and the lookup treats it as another address.
		assertFalse(factory.doesAddressExist("215 4th street, Pinehaven"));
	}
}
