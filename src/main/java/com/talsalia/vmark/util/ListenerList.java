/*
 * Keeps distinct listeners in a Vector created on the first add, and calls them newest first.
 */
package com.talsalia.vmark.util;

import java.util.Vector;
import java.util.function.Consumer;

public class ListenerList<E> {

	private Vector<E> list;

	public void add(E value) {
		if (list == null) {
			list = new Vector<>();
		}
		if (list.indexOf(value) < 0) {
			list.add(value);
		}
	}

	public void remove(E value) {
		if (list != null) {
			list.remove(value);
		}
	}

	public void forEach(Consumer<? super E> action) {
		if (list != null) {
			// Walking from the last index down means the last listener added is called first.
			for (int i = list.size() - 1; i >= 0; --i) {
				action.accept(list.get(i));
			}
		}
	}
}
