/*
 * Lazily builds one shared Gson and returns it on every call. Enums go through
 * EnumTypeAdapterFactory. String fields go through StringTypeAdapter, so numbers and booleans in
 * JSON read as text. Dates are written and read as epoch milliseconds. Output is pretty-printed
 * only while debug logging is enabled.
 */
package com.SelneTix.tools;

import com.arcsoft.perfect365.tools.EnumTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Gson Json转换
 *
 */

public class GsonUtil {
    private static Gson gson;
    public static Gson getGson() {
        if (gson == null) {
            synchronized (GsonUtil.class) {
                if (gson == null) {
                    GsonBuilder builder = new GsonBuilder();
                    builder.registerTypeAdapterFactory(new EnumTypeAdapterFactory());
                    // A field typed String can accept JSON numbers and booleans as well as
                    // strings.
                    builder.registerTypeAdapter(String.class, new StringTypeAdapter());
                    // Gson keeps the serializer and deserializer registered for Date side by side,
                    // so a Date written as 1000 reads back as new Date(1000).
                    builder.registerTypeAdapter(Date.class, new UtilDateSerialization());
                    builder.registerTypeAdapter(Date.class, new UtilDateDeserialization());
                    if (Logger.isDebugEnabled()) {
                        builder.setPrettyPrinting(); // 打印格式化json
                    }
                    gson = builder.create();
                }
            }
        }
        return gson;
    }

    private static class UtilDateSerialization implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }
    }

    private static class UtilDateDeserialization implements JsonDeserializer<Date> {

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return new Date(json.getAsLong());
        }
    }

}
