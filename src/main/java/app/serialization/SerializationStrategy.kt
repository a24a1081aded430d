package app.serialization

import app.serialization.descriptors.SerialDescriptor
import app.serialization.encoding.Encoder

/**
 * The write half of a serializer. The descriptor must match the shape that serialize emits.
 */
public interface SerializationStrategy<T> {
    /**
     * Descriptor of the serializable type. See [SerialDescriptor] for details.
     */
    public val descriptor: SerialDescriptor

    /**
     * Serializes given [value] to an encoder [encoder]
     */
    public fun serialize(encoder: Encoder, value: T)
}
