/*
 * Wraps the nullable subtype lookups so that an unregistered subtype throws instead of returning
 * null. When decoding, the error names the given class name, which may be null. When encoding, it
 * names the value's runtime class, along with `baseClass`.
 */
package app.serialization

import app.serialization.encoding.CompositeDecoder
import app.serialization.encoding.Encoder
import app.serialization.internal.AbstractPolymorphicSerializer
import app.serialization.internal.throwSubtypeNotRegistered

public fun <T : Any> AbstractPolymorphicSerializer<T>.findPolymorphicDeserializer(
    decoder: CompositeDecoder,
    klassName: String?
): DeserializationStrategy<out T> =
    findPolymorphicSerializerOrNull(decoder, klassName) ?: throwSubtypeNotRegistered(klassName, baseClass)

public fun <T : Any> AbstractPolymorphicSerializer<T>.findPolymorphicSerializer(
    encoder: Encoder,
    value: T
): SerializationStrategy<T> =
    findPolymorphicSerializerOrNull(encoder, value) ?: throwSubtypeNotRegistered(value::class, baseClass)
