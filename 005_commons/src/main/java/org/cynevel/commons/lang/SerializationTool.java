/*
 * Java serialization helpers over Commons Lang SerializationUtils; clone makes a deep copy by
 * serializing and then deserializing, so every object reachable from the argument must be
 * Serializable.
 */
package org.cynevel.commons.lang;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

public class SerializationTool {

    private SerializationTool() {
    }

    public static byte[] serialize(Serializable obj) {
        return SerializationUtils.serialize(obj);
    }

    public static Object deserialize(byte[] bytes) {
        return SerializationUtils.deserialize(bytes);
    }

    public static <T extends Serializable> T clone(T obj) {
        return SerializationUtils.clone(obj);
    }
}
