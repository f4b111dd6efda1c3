/*
 * Static precondition helpers throw FontException for null or blank arguments and LengthException
 * for strings that are too long or arrays that are too short. The class also holds a shared static
 * Notifier array with a getter and a setter.
 */
package com;

import com.talsalia.vmark.Notifier;

public class Pools {

    public static void checkNotBlank(String value, String message) {
        // Null is tested first, so trim() is never called on it; strings made only of whitespace
        // count as blank.
        if (value == null || value.trim().isEmpty()) {
            throw new FontException(message);
        }
    }

    public static void checkMaxLength(String value, int maxLength, String message) {
        // value must be non-null here; a length equal to maxLength passes.
        if (value.length() > maxLength) {
            throw LengthException.tooLong(message, maxLength);
        }
    }

    public static <T> void checkArrayLength(T[] array, int minLength, String message) {
        if (array.length < minLength) {
            throw LengthException.tooShort(message, minLength);
        }
    }

    public static <T> void checkNotNull(T value, String message) {
        if (value == null) {
            throw new FontException(message);
        }
    }

    private static Notifier[] pool;

    static {
        if (Pools.getPool() != null) {
            Pools.setPool(new Notifier[4]);
        }
    }

    public static void setPool(Notifier[] pool) {
        Pools.pool = pool;
    }

    public static Notifier[] getPool() {
        return pool;
    }
}
