/*
 * Unchecked exception whose private constructor leaves only the two factories, each of which
 * appends the bound to the message.
 */
package com;

public class LengthException extends RuntimeException {

    private LengthException(String message) {
        super(message);
    }

    public static LengthException tooLong(String message, int maxLength) {
        // For example, tooLong("Name", 5) yields the message "Name (at most 5)".
        return new LengthException(message + " (at most " + maxLength + ")");
    }

    public static LengthException tooShort(String message, int minLength) {
        return new LengthException(message + " (at least " + minLength + ")");
    }
}
