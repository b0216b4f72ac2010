package com.almefen.matooi.client.util;

import java.util.Enumeration;
import java.util.Vector;

public class Utils {

	/** Adds all values from the elements-vector to the destination vector */
	public static void addAll(Vector destination, Vector elements) {
		// Enumerates only the elements vector, so duplicate values are added again each time they
		// occur.
		Enumeration iter = elements.elements();
		while (iter.hasMoreElements()) {
			destination.addElement(iter.nextElement());
		}
	}

	/** Removes all values to remove from the elements-vector in the destination vector */
	public static void removeAll(Vector destination, Vector elements) {
		Enumeration iter = elements.elements();
		while (iter.hasMoreElements()) {
			// Removes only the first equal element per value, so one entry in elements drops one
			// duplicate from destination.
			destination.removeElement(iter.nextElement());
		}
	}

	public static String replaceAll(String source, String oldString, String newString) {
		String result = source;
		// An empty oldString would match at every position, so the source is returned unchanged.
		if (oldString.length() == 0) {
			return result;
		}
		int index = result.indexOf(oldString);
		while (index != -1) {
			// Example: replaceAll("aaa", "a", "aa") yields "aaaaaa".
			result = result.substring(0, index) + newString + result.substring(index + oldString.length());
			// continue behind the inserted text so it is not matched again
			index = result.indexOf(oldString, index + newString.length());
		}
		return result;
	}
}
