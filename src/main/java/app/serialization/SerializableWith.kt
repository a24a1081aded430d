/*
 * Marks a class or type with a serializer class. If none is given, the default is
 * KSerializer::class itself.
 */
package app.serialization

import kotlin.reflect.KClass

@MustBeDocumented
@Target(AnnotationTarget.CLASS, AnnotationTarget.TYPE)
public annotation class SerializableWith(val with: KClass<out KSerializer<*>> = KSerializer::class)
