/*
 * Single-method interface for anything that exposes one value of any type.
 */
package com;

public interface ValueHolder {

    Object getValue();
}
