/*
 * Pairs a fixed key with a text value that can be replaced through setDescription.
 * getDescriptionAsInt reads the same value as a whole number for numeric uses such as counters.
 * Parsing happens on each call, so after setDescription the number read changes with the text.
 */
package source.db.systemvariables;

/**
 * A key and text value kept in the SYSTEM_VARIABLES table, such as counters and shown-once flags.
 */
public class SystemVariable {
	//-----------------------------------------------------------------------------------------------------------------
	// Instance variables
	//-----------------------------------------------------------------------------------------------------------------
	// The key
	private String key;
	// The value as text
	private String description;

	//-----------------------------------------------------------------------------------------------------------------
	// Constructor SystemVariable
	//-----------------------------------------------------------------------------------------------------------------
	public SystemVariable(String key, String description) {
		// The key has no setter, so it stays fixed for the object's life.
		this.key = key;
		this.description = description;
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Public methods
	//-----------------------------------------------------------------------------------------------------------------
	/**
	 * The value as a number, for counters and versions. A value that is not a whole number counts
	 * as 0.
	 */
	public int getDescriptionAsInt() {
		try {
			// Trimming first lets " 12 " read as 12; "12.5", "abc" or a value past the int range
			// throws and gives 0.
			return Integer.parseInt(description.trim());
		} catch (Exception e) {
			// Catching Exception also covers a null description, whose trim throws, so that case
			// gives 0 as well.
			return 0;
		}
	}

	//-----------------------------------------------------------------------------------------------------------------
	// Getters and setters
	//-----------------------------------------------------------------------------------------------------------------
	public String getKey() {
		return key;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
