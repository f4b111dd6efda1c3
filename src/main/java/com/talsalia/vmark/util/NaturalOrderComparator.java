package com.talsalia.vmark.util;

import java.util.Comparator;

public class NaturalOrderComparator implements Comparator<String> {

	private boolean isDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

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

			String ss1 = nextChunk(o1, len1, i);
			i += ss1.length();
			String ss2 = nextChunk(o2, len2, j);
			j += ss2.length();

			if (isDigit(ss1.charAt(0)) && isDigit(ss2.charAt(0))) {
				int length = ss1.length();
				compareResult = length - ss2.length();
				if (compareResult == 0) {
					for (int k = 0; k < length; k++) {
						compareResult = ss1.charAt(k) - ss2.charAt(k);
						if (compareResult != 0) {
							break;
						}
					}
				}
			} else {
				compareResult = ss1.compareTo(ss2);
			}

			if (compareResult != 0) {
				break;
			}
		}
		if (compareResult == 0) {
			compareResult = len1 - len2;
		}
		return compareResult;
	}
}
