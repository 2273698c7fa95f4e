/*
 * Serializes any object to a JSON string with one shared Jackson ObjectMapper, and rethrows
 * Jackson's checked processing error as an unchecked IllegalStateException.
 */
package org.cynevel.commons.data.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonTool {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private JsonTool() {
    }

    public static String toJson(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
