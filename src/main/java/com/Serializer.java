/*
 * Turns a Payload's map form into a single string.
 */
package com;

public interface Serializer {

    String serialize(Payload payload);
}
