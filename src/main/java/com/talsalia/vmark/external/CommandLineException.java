/*
 * A checked exception that carries only a message.
 */
package com.talsalia.vmark.external;

public class CommandLineException extends Exception {
    public CommandLineException(String message) {
        super(message);
    }

}
