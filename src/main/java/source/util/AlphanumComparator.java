/*
 * Walks both strings with separate indices, since a digit run may have a different length in each.
 * Whole digit runs are compared numerically through compareNumbers, and every other character
 * singly. The first difference decides; if there is none, the remaining lengths and finally plain
 * String order settle ties.
 */
package source.util;

import java.util.Comparator;

/**
 * Compares strings in natural order: runs of digits are compared by their numeric value, the rest
 * character by character ignoring case. So "Route 9" comes before "Route 10", and "2a" before
 * "10". Null sorts before any string.
 */
public class AlphanumComparator implements Comparator<String> {

	@Override
	public int compare(String s1, String s2) {
		if (s1 == null || s2 == null) {
			if (s1 == s2) {
				return 0;
			}
			return s1 == null ? -1 : 1;
		}

		int i1 = 0;
		int i2 = 0;
		int length1 = s1.length();
		int length2 = s2.length();

		while (i1 < length1 && i2 < length2) {
			char c1 = s1.charAt(i1);
			char c2 = s2.charAt(i2);

			// A run is compared only when both sides are at a digit; a digit against a letter goes
			// to the character branch, where '0' to '9' sort before letters.
			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				int end1 = endOfDigits(s1, i1);
				int end2 = endOfDigits(s2, i2);
				int result = compareNumbers(s1.substring(i1, end1), s2.substring(i2, end2));
				if (result != 0) {
					return result;
				}
				i1 = end1;
				i2 = end2;
			} else {
				// Case is folded before subtracting, so "abc" and "ABC" tie here and are settled
				// by compareTo at the end, which puts "ABC" first.
				int result = Character.toLowerCase(c1) - Character.toLowerCase(c2);
				if (result != 0) {
					return result;
				}
				i1++;
				i2++;
			}
		}

		// One is a prefix of the other in natural terms: the shorter remainder comes first. Equal
		// in natural terms falls back to plain order so that, for example, "07" and "7" are not
		// treated as equal.
		int remaining = (length1 - i1) - (length2 - i2);
		if (remaining != 0) {
			return remaining;
		}
		return s1.compareTo(s2);
	}

	private static int endOfDigits(String s, int start) {
		int end = start;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return end;
	}

	/**
	 * Compares two digit runs by value without parsing, so runs of any length work. Leading zeros
	 * are skipped first.
	 */
	private static int compareNumbers(String n1, String n2) {
		String t1 = stripLeadingZeros(n1);
		String t2 = stripLeadingZeros(n2);
		if (t1.length() != t2.length()) {
			// Once leading zeros are gone, the longer run is the larger: "123" against "45"
			// returns 1.
			return t1.length() - t2.length();
		}
		for (int i = 0; i < t1.length(); i++) {
			int d = Character.digit(t1.charAt(i), 10) - Character.digit(t2.charAt(i), 10);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static String stripLeadingZeros(String digits) {
		int i = 0;
		// Stops one short of the end, so "000" becomes "0" and is never empty.
		while (i < digits.length() - 1 && digits.charAt(i) == '0') {
			i++;
		}
		return digits.substring(i);
	}
}
