/*
 * Converts objects to JSON text, and JSON text back to an object of a given class, through one
 * shared Jackson ObjectMapper. Failures are printed and swallowed, so callers get null instead of
 * an exception.
 */
package com.jalvetix.common;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtils {

    /**
     * An ObjectMapper is thread-safe once configured, so one static instance serves every call.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    public final static String toJson(final Object object) {
        String json = null;
        try {
            json = mapper.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return json;
    }

    public final static <T> T fromJson(final String json, final Class<T> clazz) {
        T t = null;
        // Null or empty input returns null without touching the mapper.
        if (json != null && json.length() != 0) {
            try {
                t = mapper.readValue(json, clazz);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return t;
    }

}
