/*
 * Unchecked exception that carries only a message text, with no cause attached.
 */
package com;

public class FontException extends RuntimeException {

    public FontException(String message) {
        super(message);
    }
}
