/*
 * Base class for callbacks whose subclasses override the success, error and result hooks. parse
 * turns raw JSON text into T by reading T back from the subclass's generic superclass through
 * reflection.
 */
package com.arcsoft.perfect365.common

import com.SelneTix.tools.GsonUtil
import com.google.gson.JsonSyntaxException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class JsonCallback<T> {
    open fun onSuccess(data: T?) {}

    open fun onError(code: Int, message: String?) {}

    open fun onResult(data: T?, message: String?) {}

    /**
     * Checks the class itself and then its parent, so both object : JsonCallback<User>() and a
     * subclass of such a class resolve User; anything else falls back to String.
     */
    private fun resolveTypeArgument(c: Class<*>): Type {
        return when {
            c.genericSuperclass is ParameterizedType ->
                (c.genericSuperclass as ParameterizedType).actualTypeArguments[0]

            c.superclass?.genericSuperclass is ParameterizedType ->
                (c.superclass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

            else ->
                String::class.java
        }
    }

    open fun parse(json: String?): T? {
        return try {
            val type = resolveTypeArgument(this.javaClass)
            // For String callbacks the raw text is returned unchanged, without a Gson pass.
            if (type == String::class.java) {
                json as? T
            } else {
                GsonUtil.getGson().fromJson(json, type)
            }
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        }
    }
}
