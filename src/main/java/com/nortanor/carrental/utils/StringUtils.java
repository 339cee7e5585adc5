package com.nortanor.carrental.utils;

/**
 * Masks personal numbers for display.
 */
public class StringUtils {

	/**
	 * A phone number with its middle four digits hidden, e.g. "13800001234" gives "138****1234".
	 * Anything shorter than 11 characters is shown as it is.
	 */
	public static String hideTel(String tel) {
		if (tel == null || tel.length() < 11) {
			return tel;
		}
		return tel.substring(0, 3) + "****" + tel.substring(7);
	}

	/**
	 * An ID number with all but its first and last four characters hidden; "" when there is none.
	 */
	public static String hideIdentity(String identity) {
		if (identity == null || identity.length() <= 8) {
			return identity == null ? "" : identity;
		}
		StringBuilder masked = new StringBuilder(identity.substring(0, 4));
		for (int i = 4; i < identity.length() - 4; i++) {
			masked.append('*');
		}
		return masked.append(identity.substring(identity.length() - 4)).toString();
	}
}
