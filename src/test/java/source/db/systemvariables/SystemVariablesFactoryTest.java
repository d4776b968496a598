/*
 * Walks SystemVariablesFactory, a table of string values keyed by name. It covers reading an
 * absent key, the counter kept by countIncrementer, insert versus addOrUpdateVariable on an
 * existing key, a value that is not a number, deletion, and reopening after dropTable.
 */
package source.db.systemvariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SystemVariablesFactoryTest {

	@Test
	public void counterStartsAtOneAndKeysStayUnique() {
		SystemVariablesFactory factory = new SystemVariablesFactory(RuntimeEnvironment.getApplication());
		factory.buildTable();
		// Before any write, an absent key reads as null and doesKeyExist is false.
		assertNull(factory.retrieveSystemVariable("app_opens"));
		assertFalse(factory.doesKeyExist("app_opens"));

		factory.countIncrementer("app_opens");
		// The count is stored as the string "1"; getDescriptionAsInt parses it, so three calls
		// give 3.
		assertEquals("1", factory.retrieveSystemVariable("app_opens").getDescription());
		factory.countIncrementer("app_opens");
		factory.countIncrementer("app_opens");
		assertEquals(3, factory.retrieveSystemVariable("app_opens").getDescriptionAsInt());

		// A second insert of a key fails; addOrUpdateVariable overwrites instead.
		assertEquals(-1, factory.insert(new SystemVariable("app_opens", "7")));
		factory.addOrUpdateVariable(new SystemVariable("app_opens", "7"));
		factory.addOrUpdateVariable(new SystemVariable("latest_news", "3"));
		assertEquals("7", factory.retrieveSystemVariable("app_opens").getDescription());
		// The overwrite added no row, leaving only app_opens and latest_news.
		assertEquals(2, factory.retrieveAllSystemVariables().length);

		// A value that is no number counts as 0, so the counter restarts from it.
		factory.addOrUpdateVariable(new SystemVariable("app_opens", "many"));
		factory.countIncrementer("app_opens");
		// "many" counts as 0, so one increment stores "1".
		assertEquals("1", factory.retrieveSystemVariable("app_opens").getDescription());

		assertTrue(factory.deleteSystemVariable("latest_news"));
		// A delete that removed the row returns true.
		assertFalse(factory.doesKeyExist("latest_news"));

		// after a call that closed the connection, the writable database is open again
		factory.dropTable();
		assertTrue(factory.getWritableDatabase().isOpen());
	}
}
