/*
 * Null-aware string helpers: emptiness checks, null to empty, XML escaping through commons-lang,
 * and a regular-expression check of email form.
 */
package source.util;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * String helpers shared across the application
 */
public class StringUtil {

	/**
	 * Accepts a local part, an @, and a dotted domain ending in a top level domain of two or more
	 * letters, e.g. "name.surname@example.com".
	 */
	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*"
			+ "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

	/**
	 * True when the string is null or has no characters. Whitespace counts as content, so " "
	 * is not empty.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Returns "" for null, otherwise the string unchanged.
	 */
	public static String nullToEmpty(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Escapes the XML special characters (&amp; &lt; &gt; &quot; &apos;). Null stays null.
	 */
	public static String escapeXML(String str) {
		if (str == null) {
			return null;
		}
		return StringEscapeUtils.escapeXml(str);
	}

	/**
	 * Checks the general form of an email address. Leading and trailing spaces are ignored; null
	 * or empty input is not valid.
	 */
	public static boolean isValidEmailAddress(String email) {
		if (isEmpty(email)) {
			return false;
		}
		return EMAIL_PATTERN.matcher(email.trim()).matches();
	}
}
