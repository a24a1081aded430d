/*
 * Makes Gson write each enum constant as a single JSON primitive instead of its name, and read
 * such primitives back into constants. When Gson asks for an adapter for an enum type, create
 * builds a map from every constant to a ValueType holding its value and kind. It then hands that
 * map to EnumValueAdapter, which writes the mapped value and reads by matching text back to a
 * constant. PrimitiveType limits which field types count as a value, matched by their JVM type
 * names.
 */
package com.arcsoft.perfect365.tools

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter

class EnumTypeAdapterFactory : TypeAdapterFactory {

    /**
     * JVM type names accepted for a constant's value field. typeName is compared with
     * Field.type.name, so primitive fields match by keyword and STRING is the only reference type
     * here.
     */
    enum class PrimitiveType(val typeName: String) {
        BYTE("byte"),
        SHORT("short"),
        INT("int"),
        STRING("java.lang.String"),
        LONG("long"),
        DOUBLE("double"),
        BOOLEAN("boolean");

        companion object {
            /**
             * Throws NoSuchElementException when no entry matches, so callers check containsName
             * first, as create does.
             */
            fun fromName(name: String): PrimitiveType {
                return entries.first { it.typeName == name }
            }

            fun containsName(name: String): Boolean {
                return entries.any { it.typeName == name }
            }
        }
    }

    /**
     * Pairs a constant's JSON value with its kind, so that write can choose the matching
     * JsonWriter overload. Equality and hash cover both parts.
     */
    class ValueType(val value: Any, val type: PrimitiveType) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ValueType) return false
            if (value != other.value) return false
            if (type != other.type) return false
            return true
        }

        override fun hashCode(): Int {
            var result = value.hashCode()
            result = 31 * result + type.hashCode()
            return result
        }

        override fun toString(): String {
            return "ValueType(value=$value, type=$type)"
        }
    }

    class EnumValueAdapter(private val map: Map<Any, ValueType>) : TypeAdapter<Any?>() {

        override fun write(out: JsonWriter, value: Any?) {
            if (value == null) {
                out.nullValue()
            } else {
                // create put every constant of the enum into the map, so the lookup finds any
                // non-null constant. The cast in each branch matches the kind stored with the
                // value.
                val tv = map[value]!!
                when (tv.type) {
                    PrimitiveType.BYTE -> out.value(tv.value as Byte)
                    PrimitiveType.SHORT -> out.value(tv.value as Short)
                    PrimitiveType.INT -> out.value(tv.value as Int)
                    PrimitiveType.STRING -> out.value(tv.value as String)
                    PrimitiveType.LONG -> out.value(tv.value as Long)
                    PrimitiveType.DOUBLE -> out.value(tv.value as Double)
                    PrimitiveType.BOOLEAN -> out.value(tv.value as Boolean)
                }
            }
        }

        override fun read(reader: JsonReader): Any? {
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull()
                return null
            }

            // Booleans are turned into text so they compare like the rest. nextString also accepts
            // JSON numbers, so 7 and "7" both give the text 7.
            val text = if (reader.peek() == JsonToken.BOOLEAN) reader.nextBoolean().toString() else reader.nextString()
            var result: Any? = null
            // Compares against each value's toString, so an Int 3 matches JSON 3 or "3". With no
            // match the result stays null. When several values match, the last one iterated wins.
            for ((key, tv) in map) {
                if (tv.value.toString() == text) {
                    result = key
                }
            }
            return result
        }

    }

    override fun <T : Any?> create(gson: Gson, type: TypeToken<T>): TypeAdapter<T>? {
        // Returning null lets Gson try other factories for non-enum types.
        if (!type.rawType.isEnum) return null
        val map = mutableMapOf<Any, ValueType>()
        (type.rawType as Class<Any>).enumConstants.forEach { value ->
            // Use the SerializedName value if present, else the first declared field of a supported type, else toString()
            val annotation = (value::class.java).getField((value as Enum<*>).name).getAnnotation(SerializedName::class.java)
            // A SerializedName value takes precedence over any field and is always written as a
            // string.
            if (annotation != null) {
                map[value] = ValueType(annotation.value, PrimitiveType.STRING)
            } else {
                // Takes the first declared field, in reflection order, whose type name is in
                // PrimitiveType. For example, an enum with an int code field gets that code as its
                // JSON value.
                val declaredField = value::class.java.declaredFields.firstOrNull {
                    PrimitiveType.containsName(it.type.name)
                }
                if (declaredField != null) {
                    // Making the field accessible lets private backing fields be read through
                    // reflection.
                    declaredField.let { field ->
                        field.isAccessible = true
                        val type = PrimitiveType.fromName(field.type.name)
                        map[value] = when (type) {
                            PrimitiveType.BYTE -> ValueType(field.getByte(value), type)
                            PrimitiveType.SHORT -> ValueType(field.getShort(value), type)
                            PrimitiveType.INT -> ValueType(field.getInt(value), type)
                            PrimitiveType.STRING -> ValueType(field.get(value) as String, type)
                            PrimitiveType.LONG -> ValueType(field.getLong(value), type)
                            PrimitiveType.DOUBLE -> ValueType(field.getDouble(value), type)
                            PrimitiveType.BOOLEAN -> ValueType(field.getBoolean(value), type)
                        }
                    }
                } else {
                    // With neither an annotation nor a matching field, the constant's toString is
                    // used as a string.
                    map[value] = ValueType(value.toString(), PrimitiveType.STRING)
                }
            }
        }

        // Unchecked cast: the adapter handles Any? and is only returned for enum types.
        return EnumValueAdapter(map) as TypeAdapter<T>
    }
}
