/*
 * A Gson adapter for String fields that turns JSON numbers and booleans into text, keeps strings
 * and nulls as they are, and skips any other value, returning null for it.
 */
package com.SelneTix.tools;

import com.google.gson.TypeAdapter;

import java.io.IOException;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * 处理类型 Object 转换为 String
 */

public class StringTypeAdapter extends TypeAdapter<String> {

    @Override
    public String read(JsonReader reader) throws IOException {
        final JsonToken token = reader.peek();
        switch (token) {
            case STRING:
                return reader.nextString();
            case NULL:
                reader.nextNull();
                return null;
            case NUMBER:
                // nextString on a NUMBER token returns the literal text, so the number can be
                // reparsed without losing digits.
                String num = reader.nextString();
                try {
                    // Plain integers are normalised, so "007" becomes "7".
                    return String.valueOf(Long.parseLong(num));
                } catch (NumberFormatException e) {
                    // Not a plain integer literal; handled as a double below.
                }
                double val = Double.parseDouble(num);
                // Whole-valued decimals drop the fraction: "1.0e3" fails Long.parseLong, parses as
                // 1000.0 and returns "1000". "2.5" returns "2.5".
                return (val % 1 == 0) ? String.valueOf((long) val) : String.valueOf(val);
            case BOOLEAN:
                return String.valueOf(reader.nextBoolean());
            default:
                // Objects and arrays are skipped whole, which keeps the reader on the next value.
                reader.skipValue();
                return null;
        }
    }

    @Override
    public void write(JsonWriter writer, String value) throws IOException {
        if (value == null) {
            writer.nullValue();
        } else {
            writer.value(value);
        }
    }
}
