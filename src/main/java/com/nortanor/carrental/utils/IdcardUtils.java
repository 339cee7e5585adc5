package com.nortanor.carrental.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks resident ID numbers: 18 digits (the last may be X) whose check digit matches, or the
 * older 15 digits; both need a known province code and a real birth date that is not in the
 * future.
 */
public class IdcardUtils {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,";

	public static boolean validateCard(String idcard) {
		if (idcard == null) {
			return false;
		}
		String card = idcard.trim().toUpperCase();
		if (card.matches("[0-9]{17}[0-9X]")) {
			return validProvince(card) && validBirth(card.substring(6, 14))
					&& card.charAt(17) == checkCode(card);
		}
		if (card.matches("[0-9]{15}")) {
			return validProvince(card) && validBirth("19" + card.substring(6, 12));
		}
		return false;
	}

	private static boolean validProvince(String card) {
		return PROVINCES.contains("," + card.substring(0, 2) + ",");
	}

	private static boolean validBirth(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		try {
			Date birth = format.parse(yyyyMMdd);
			return yyyyMMdd.compareTo("1900") > 0 && !birth.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}

	private static char checkCode(String card) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (card.charAt(i) - '0') * WEIGHTS[i];
		}
		return CHECK_CODES.charAt(sum % 11);
	}
}
