package com.nortanor.carrental.utils;

/**
 * Money and distance figures with two decimals, e.g. 1.5 gives "1.50".
 */
public class DecimalUtils {

	public static String DecimalFormat(double value) {
		return new java.text.DecimalFormat("0.00").format(value);
	}
}
