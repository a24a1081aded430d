/*
 * Builds a small string-keyed attribute map through chainable addAttribute calls.
 */
package com.arcsoft.perfect.beans

import androidx.collection.ArrayMap

class Property {
    val container = ArrayMap<String, kotlin.Any>(4)

    /**
     * Add attribute
     */
    fun addAttribute(key: String, value: kotlin.Any?): Property {
        // Empty keys and null values are skipped, and a repeated key overwrites the earlier value.
        if (key.isEmpty() || value == null) {
            return this
        }
        container.put(key, value)
        return this
    }
}
