/*
 * Compares strings in natural order: digit runs compare by numeric size and other runs by
 * character codes, with null treated as empty. compare takes alternating chunks from both strings
 * through nextChunk and stops at the first pair that differs.
 */
package com.talsalia.vmark.util;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<String> {

	private boolean isDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	/**
	 * Returns the longest run starting at i whose characters are all digits or all non-digits,
	 * matching the character at i.
	 */
	private String nextChunk(String s, int len, int i) {
		StringBuilder sb = new StringBuilder();
		char ch = s.charAt(i);
		sb.append(ch);
		i++;
		if (isDigit(ch)) {
			while (i < len) {
				ch = s.charAt(i);
				if (!isDigit(ch)) {
					return sb.toString();
				}
				sb.append(ch);
				i++;
			}
		} else {
			while (i < len) {
				ch = s.charAt(i);
				if (isDigit(ch)) {
					return sb.toString();
				}
				sb.append(ch);
				i++;
			}
		}
		return sb.toString();
	}

	@Override
	public int compare(String o1, String o2) {
		if (o1 == null) {
			o1 = "";
		}
		if (o2 == null) {
			o2 = "";
		}

		int compareResult = 0;
		int i = 0, j = 0;
		int len1 = o1.length();
		int len2 = o2.length();

		while (i < len1 && j < len2) {

			String leftChunk = nextChunk(o1, len1, i);
			i += leftChunk.length();
			String rightChunk = nextChunk(o2, len2, j);
			j += rightChunk.length();

			if (isDigit(leftChunk.charAt(0)) && isDigit(rightChunk.charAt(0))) {
				// Digit chunks compare by length first, then digit by digit, so "9" sorts before
				// "10" and "010" sorts after "9".
				int length = leftChunk.length();
				compareResult = length - rightChunk.length();
				if (compareResult == 0) {
					for (int k = 0; k < length; k++) {
						compareResult = leftChunk.charAt(k) - rightChunk.charAt(k);
						if (compareResult != 0) {
							break;
						}
					}
				}
			} else {
				compareResult = leftChunk.compareTo(rightChunk);
			}

			if (compareResult != 0) {
				break;
			}
		}
		if (compareResult == 0) {
			// When every compared chunk ties, the shorter string sorts first, so "a1" comes before
			// "a1b".
			compareResult = len1 - len2;
		}
		return compareResult;
	}
}
