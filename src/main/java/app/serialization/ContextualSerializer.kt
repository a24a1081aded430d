/*
 * Chooses the real serializer for `T` only at encode or decode time, by looking it up in that
 * encoder's or decoder's SerializersModule. If the module has nothing registered, it uses
 * `fallbackSerializer`, and if that is also absent, it throws through `serializerNotRegistered`.
 * The descriptor is fixed at construction with CONTEXTUAL kind and carries the fallback's
 * annotations, so it does not change with the module in use.
 */
package app.serialization

import app.serialization.descriptors.SerialDescriptor
import app.serialization.descriptors.SerialKind
import app.serialization.descriptors.buildSerialDescriptor
import app.serialization.descriptors.withContext
import app.serialization.encoding.Decoder
import app.serialization.encoding.Encoder
import app.serialization.internal.serializerNotRegistered
import app.serialization.modules.SerializersModule
import kotlin.reflect.KClass

internal class ContextualSerializer<T : Any>(
    private val serializableClass: KClass<T>,
    private val fallbackSerializer: KSerializer<T>?,
    typeArgumentsSerializers: Array<KSerializer<*>>
) : KSerializer<T> {

    /**
     * The array is copied into a list once, and that list is reused on every lookup.
     */
    private val typeArgumentsSerializers: List<KSerializer<*>> = typeArgumentsSerializers.asList()

    override val descriptor: SerialDescriptor =
        buildSerialDescriptor(
            "kotlinx.serialization.ContextualSerializer",
            SerialKind.CONTEXTUAL
        ) {
            // With no fallback, the descriptor has no annotations.
            annotations = fallbackSerializer?.descriptor?.annotations ?: emptyList()
        }.withContext(serializableClass)


    private fun findSerializer(context: SerializersModule): KSerializer<T> {
        // Lookup order is the module's contextual entry for this class and its type arguments,
        // then the fallback, then an exception.
        return context.getContextual(serializableClass, typeArgumentsSerializers)
                ?: fallbackSerializer
                ?: serializableClass.serializerNotRegistered()
    }

    override fun serialize(encoder: Encoder, value: T) {
        val serializer = findSerializer(encoder.serializersModule)
        encoder.encodeSerializableValue(serializer, value)
    }


    override fun deserialize(decoder: Decoder): T {
        val serializer = findSerializer(decoder.serializersModule)
        return decoder.decodeSerializableValue(serializer)
    }
}
