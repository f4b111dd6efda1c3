/*
 * An object that exposes its content as a string-keyed map, which is the input to a Serializer.
 */
package com;

import java.util.Map;

public interface Payload {

    Map<String, Object> toMap();
}
