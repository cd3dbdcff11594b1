/*
 * Stand-in for afinal's core.Arrays: asList as java.util.Arrays has it.
 */
package net.tsz.afinal.core;

import java.util.List;

public class Arrays {

	@SafeVarargs
	public static <T> List<T> asList(T... array) {
		return java.util.Arrays.asList(array);
	}
}
