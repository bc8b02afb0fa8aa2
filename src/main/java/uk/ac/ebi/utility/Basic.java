package uk.ac.ebi.utility;

import java.util.Collection;

/**
 * Small checks shared by the utility packages.
 */
public class Basic {

	/**
	 * True when the collection is null or holds nothing.
	 */
	public static boolean isListEmpty(Collection<?> list) {
		return list == null || list.isEmpty();
	}

	/**
	 * True when the string is null or has no characters.
	 */
	public static boolean isStringEmpty(String text) {
		return text == null || text.isEmpty();
	}
}
